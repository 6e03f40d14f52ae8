package CyvaRix;

// Skips the header in front of compressed data, fed piece by piece. consume returns the offset in the piece
// where the data after the header starts. Raw deflate has no header.
class HeaderProbe {
    private final ByteArrays seen = new ByteArrays(32);
    private boolean complete;

    public boolean isComplete() {
        return complete;
    }

    public int consume(byte[] data, int offset, int length) {
        if (complete) {
            return offset;
        }
        int before = seen.size();
        seen.addRange(data, offset, length);
        int header = headerLength(seen.toByteArray());
        if (header < 0) {
            return offset + length;
        }
        complete = true;
        return offset + header - before;
    }

    // The header's length in h, or -1 when h doesn't hold all of it yet.
    protected int headerLength(byte[] h) {
        return 0;
    }
}
