package CyvaRix;

// Packs bits least significant first, as DEFLATE does.
class BitWriter {
    private final ByteArrays out = new ByteArrays();
    private int bits;
    private int count;

    public void writeBits(int value, int n) {
        for (int i = 0; i < n; i++) {
            bits |= ((value >>> i) & 1) << count;
            if (++count == 8) {
                out.add((byte) bits);
                bits = 0;
                count = 0;
            }
        }
    }

    // The bytes written, the last one padded with zero bits.
    public byte[] toByteArray() {
        byte[] b = out.toByteArray();
        if (count > 0) {
            b = java.util.Arrays.copyOf(b, b.length + 1);
            b[b.length - 1] = (byte) bits;
        }
        return b;
    }
}
