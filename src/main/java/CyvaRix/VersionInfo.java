/*
 * Describes a coder method by name, version numbers, id and payload; forMethod sets the id and
 * looks up its name through CoderMethodNames, keeping the other defaults.
 */
package CyvaRix;

class VersionInfo {
    String methodName = "LZMA";
    int majorVersion = 1;
    int minorVersion = 1;
    long methodId = 196865L;
    byte[] payload = CryptoConfiguration.emptyBytes;

    public static VersionInfo forMethod(long methodId) {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.methodId = methodId;
        versionInfo.methodName = CoderMethodNames.nameOf(methodId);
        return versionInfo;
    }
}
