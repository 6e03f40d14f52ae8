package CyvaRix;

import java.io.ByteArrayOutputStream;

// Writes the little-endian values of MySQL packets.
public class BinaryWriter {
    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeByte(int value) {
        out.write(value);
    }

    public void writeShort(int value) {
        writeByte(value);
        writeByte(value >> 8);
    }

    public void writeInt(int value) {
        writeShort(value);
        writeShort(value >> 16);
    }

    public void writeLong(long value) {
        writeInt((int) value);
        writeInt((int) (value >> 32));
    }

    public void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    // A length-encoded integer.
    public void writeLength(long value) {
        if (value < 251) {
            writeByte((int) value);
        } else if (value < 0x10000) {
            writeByte(0xFC);
            writeShort((int) value);
        } else if (value < 0x1000000) {
            writeByte(0xFD);
            writeShort((int) value);
            writeByte((int) (value >> 16));
        } else {
            writeByte(0xFE);
            writeLong(value);
        }
    }

    public int getLength() {
        return out.size();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void reset() {
        out.reset();
    }
}
