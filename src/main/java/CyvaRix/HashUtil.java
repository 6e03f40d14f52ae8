package CyvaRix;

import java.security.MessageDigest;
import java.util.HexFormat;

// Digests as upper-case hex: "MD5", "SHA1", "SHA256" ... (the JDK names without the dash also work).
final class HashUtil {
    private HashUtil() {
    }

    public static String hashHex(String algorithm, byte[] data) {
        String name = algorithm.toUpperCase().startsWith("SHA") && !algorithm.contains("-") ? "SHA-" + algorithm.substring(3) : algorithm;
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance(name).digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new ServiceException(501, "Unknown hash algorithm " + algorithm + ".");
        }
    }
}
