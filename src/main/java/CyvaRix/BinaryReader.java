package CyvaRix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Reads the little-endian values of a MySQL packet payload.
public class BinaryReader {
    private final byte[] data;
    private int position;

    public BinaryReader(byte[] data) {
        this.data = data;
    }

    public int readByte() {
        return data[position++] & 0xFF;
    }

    public int readShort() {
        return readByte() | readByte() << 8;
    }

    public int readInt() {
        return readShort() | readShort() << 16;
    }

    public long readLong() {
        return (readInt() & 0xFFFFFFFFL) | (long) readInt() << 32;
    }

    public byte[] readBytes(int count) {
        byte[] result = java.util.Arrays.copyOfRange(data, position, position + count);
        position += count;
        return result;
    }

    // A length-encoded integer.
    public long readLength() {
        int first = readByte();
        switch (first) {
            case 0xFC: return readShort();
            case 0xFD: return readShort() | readByte() << 16;
            case 0xFE: return readLong();
            default: return first;
        }
    }

    // The bytes up to a NUL (which is skipped), or up to the end.
    public byte[] readNullTerminated() {
        int end = position;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        byte[] result = readBytes(end - position);
        if (position < data.length) {
            position++;
        }
        return result;
    }

    public int remaining() {
        return data.length - position;
    }

    public static float toFloat(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public static double toDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }
}
