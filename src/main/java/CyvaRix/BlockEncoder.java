package CyvaRix;

// Collects values into blocks of blockSize bytes and writes each full block to the sink; finish() writes
// the last, shorter one.
class BlockEncoder {
    private final byte[] block;
    private final ByteSink sink;
    private int count;

    public BlockEncoder(Object owner, int blockSize, ByteSink sink, int expectedLength) {
        this.block = new byte[blockSize];
        this.sink = sink;
    }

    public void writeValue(int value) {
        block[count++] = (byte) value;
        if (count == block.length) {
            sink.write(block, 0, count);
            count = 0;
        }
    }

    public void finish() {
        if (count > 0) {
            sink.write(block, 0, count);
            count = 0;
        }
    }
}
