package CyvaRix;

class VersionInfo {
    String compressionMethod = "LZMA";
    int majorVersion = 1;
    int minorVersion = 1;
    long buildId = 196865L;
    byte[] payload = CryptoConfiguration.emptyBytes;

    public static VersionInfo forBuild(long buildId) {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.buildId = buildId;
        versionInfo.compressionMethod = CoderMethodNames.nameOf(buildId);
        return versionInfo;
    }
}
