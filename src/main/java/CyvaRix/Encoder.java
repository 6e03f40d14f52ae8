package CyvaRix;

import java.nio.charset.StandardCharsets;

// Binary forms of the RFC row image: two-byte characters in unicode mode, numbers
// big-endian unless intType is 1 (little-endian).
public class Encoder {
    public static byte[] encode(String text, boolean unicode) {
        return unicode ? text.getBytes(StandardCharsets.UTF_16LE) : Decoder.toBytes(text);
    }

    public static byte[] encodeInt(int value, int intType, boolean unicode) {
        return order(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value }, intType);
    }

    public static byte[] encodeShort(short value, int intType, boolean unicode) {
        return order(new byte[] { (byte) (value >> 8), (byte) value }, intType);
    }

    public static byte[] encodeDouble(double value) {
        return java.nio.ByteBuffer.allocate(8).putDouble(value).array();
    }

    public static int readInt(byte[] data, int offset) {
        int value = 0;
        for (int i = offset; i < offset + 4 && i < data.length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    private static byte[] order(byte[] bigEndian, int intType) {
        if (intType == 1) {
            for (int i = 0, j = bigEndian.length - 1; i < j; i++, j--) {
                byte b = bigEndian[i];
                bigEndian[i] = bigEndian[j];
                bigEndian[j] = b;
            }
        }
        return bigEndian;
    }
}
