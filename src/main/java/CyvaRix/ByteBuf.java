package CyvaRix;

import java.util.Arrays;

// A byte buffer written at its end and read from a position (big-endian numbers).
class ByteBuf {
    private final ByteArrays data = new ByteArrays();
    private int pos;

    public ByteBuf() {
    }

    public ByteBuf(byte[] bytes) {
        data.add(bytes);
    }

    public void writeByte(int b) {
        data.add((byte) b);
    }

    public void append(byte b) {
        data.add(b);
    }

    public void writeInt(int v) {
        data.add(IntCodec.toBytes(v));
    }

    public void write(byte[] b) {
        data.add(b);
    }

    public void write(byte[] b, int off, int len) {
        data.addRange(b, off, len);
    }

    public byte[] toByteArray() {
        return data.toByteArray();
    }

    public int position() {
        return pos;
    }

    // The byte at an absolute index, without moving.
    public byte peek(int index) {
        if (index >= data.size()) {
            throw new ServiceException(1, "Unexpected end of the frame data.");
        }
        return data.byteAt(index);
    }

    public byte readByte() {
        return peek(pos++);
    }

    public int readInt() {
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | (readByte() & 0xFF);
    }

    public byte[] readBytes(int n) {
        if (pos + n > data.size()) {
            throw new ServiceException(1, "Unexpected end of the frame data.");
        }
        byte[] b = Arrays.copyOfRange(data.getBytes(), pos, pos + n);
        pos += n;
        return b;
    }

    public byte[] readRemaining() {
        return readBytes(data.size() - pos);
    }
}
