package CyvaRix;

import java.util.Arrays;

// A MySQL packet: a 3-byte little-endian payload length, the sequence id, the payload. length is the whole
// packet's length, header included.
public class Packet {
    public final int length;
    public final byte sequence;
    public final byte[] payload;

    public Packet(byte sequence, byte[] payload) {
        this.length = payload.length + 4;
        this.sequence = sequence;
        this.payload = payload;
    }

    // The packet that starts at offset, or null when its header or payload isn't all there.
    public static Packet parse(byte[] data, long offset) {
        int start = (int) offset;
        if (data.length - start < 4) {
            return null;
        }
        int size = (data[start] & 0xFF) | (data[start + 1] & 0xFF) << 8 | (data[start + 2] & 0xFF) << 16;
        if (data.length - start - 4 < size) {
            return null;
        }
        return new Packet(data[start + 3], Arrays.copyOfRange(data, start + 4, start + 4 + size));
    }

    public static byte nextSequence(byte sequence) {
        return (byte) (sequence + 1);
    }

    // The packet's bytes: header and payload.
    public static byte[] frame(byte sequence, byte[] payload) {
        byte[] bytes = new byte[payload.length + 4];
        bytes[0] = (byte) payload.length;
        bytes[1] = (byte) (payload.length >> 8);
        bytes[2] = (byte) (payload.length >> 16);
        bytes[3] = sequence;
        System.arraycopy(payload, 0, bytes, 4, payload.length);
        return bytes;
    }
}
