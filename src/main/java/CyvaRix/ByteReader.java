package CyvaRix;

// Reads big-endian ints and byte runs from a byte array.
public class ByteReader {
    private final byte[] data;
    private int position;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public int readInt() {
        int value = 0;
        for (byte b : readBytes(4)) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    public byte[] readBytes(int count) {
        if (count < 0 || position + count > data.length) {
            throw new ServiceException(1000, "Cannot read " + count + " bytes at " + position + " of " + data.length + ".");
        }
        byte[] result = java.util.Arrays.copyOfRange(data, position, position + count);
        position += count;
        return result;
    }
}
