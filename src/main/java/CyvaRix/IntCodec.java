package CyvaRix;

// Integers as 4 big-endian bytes.
final class IntCodec {
    private IntCodec() {
    }

    public static byte[] toBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
