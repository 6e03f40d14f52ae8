package CyvaRix;

import java.nio.charset.StandardCharsets;

// String and byte helpers of the bundled components (ConfigLine, CryptoConfiguration and the codecs).
public final class Strings {
    private Strings() {
    }

    public static byte[] toBytes(String s) {
        return s == null ? CryptoConfiguration.emptyBytes : s.getBytes(StandardCharsets.UTF_8);
    }

    // substring that clamps its bounds to the string
    public static String substring(String s, int start, int end) {
        end = Math.min(end, s.length());
        start = Math.max(0, Math.min(start, end));
        return s.substring(start, end);
    }

    public static boolean namesMatch(String name, String other) {
        return StringUtil.equalsIgnoreCase(name, other);
    }

    public static long parseHex(String hex) {
        return StringUtil.parseHex(hex);
    }

    public static long parseHexLong(String hex) {
        return Long.parseUnsignedLong(hex.trim(), 16);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String fromBytes(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }
}
