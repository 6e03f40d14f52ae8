package CyvaRix;

import java.nio.charset.StandardCharsets;

// String and byte helpers of the bundled components (ConfigLine, CryptoConfiguration and the codecs).
public final class Strings {
    private Strings() {
    }

    public static byte[] toBytes(String s) {
        return s == null ? CryptoConfiguration.emptyBytes : s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String s, String charset) {
        return s == null ? CryptoConfiguration.emptyBytes : s.getBytes(java.nio.charset.Charset.forName(charset));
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

    public static String fromBytes(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    // The bytes as text, one char a byte.
    public static String toText(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        return java.util.Arrays.copyOfRange(data, offset, offset + length);
    }

    public static byte[] subarray(byte[] data, int offset, int length) {
        return copyRange(data, offset, length);
    }

    // Splits at each delimiter; trim trims the parts.
    public static String[] split(String s, String delimiter, boolean trim) {
        String[] parts = s.split(java.util.regex.Pattern.quote(delimiter), -1);
        for (int i = 0; trim && i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    // Decodes text in a Codec format (1 base64, 8 hex, 14 base64url).
    public static byte[] convertBytes(int format, byte[] text) {
        Codec codec = new Codec(null, null);
        codec.setFormat(format);
        codec.setInput(text, 0, text.length);
        codec.run(1);
        return codec.takeBytes();
    }

    // Encodes data[offset..offset+length) in a Codec format, or decodes it when encode is false.
    public static byte[] convertBytes(int format, byte[] data, int offset, int length, boolean encode) {
        Codec codec = new Codec(null, null);
        codec.setFormat(format);
        codec.setInput(data, offset, length);
        codec.run(encode ? 2 : 1);
        return codec.takeBytes();
    }

    // The bytes after their length as 4 big-endian bytes.
    public static byte[] wrapLength(byte[] data) {
        byte[] out = java.util.Arrays.copyOf(IntCodec.toBytes(data.length), 4 + data.length);
        System.arraycopy(data, 0, out, 4, data.length);
        return out;
    }

    // Whether two paths name the same file.
    public static boolean samePath(String a, String b) {
        return a != null && b != null && java.nio.file.Paths.get(a).toAbsolutePath().normalize()
                .equals(java.nio.file.Paths.get(b).toAbsolutePath().normalize());
    }

    public static boolean arraysEqual(byte[] a, byte[] b) {
        return java.security.MessageDigest.isEqual(a, b);
    }

    public static String decodeString(byte[] data) {
        return fromBytes(data);
    }

    // A GeneralizedTime (yyyyMMddHHmmss[.fff]Z) as a date.
    public static java.util.Date decodeDate(byte[] data) {
        String t = toText(data);
        java.time.LocalDateTime time = java.time.LocalDateTime.parse(t.substring(0, 14), java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        return java.util.Date.from(time.toInstant(java.time.ZoneOffset.UTC));
    }

    // PEM: the base64 of data in lines of 64 between the BEGIN and END lines of the label.
    public static String toPem(byte[] data, String label) {
        return "-----BEGIN " + label + "-----\n" + java.util.Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(data)
                + "\n-----END " + label + "-----\n";
    }

    // Line breaks as CRLF.
    public static String normalize(String text) {
        return text.replace("\r\n", "\n").replace("\n", "\r\n");
    }
}
