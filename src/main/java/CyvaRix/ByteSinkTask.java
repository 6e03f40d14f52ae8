/*
 * A response task that, when emitted, writes its whole byte array to a sink; it holds no session
 * and reports a result count of -1.
 */
package CyvaRix;

final class ByteSinkTask extends Response {

    @Override
    public long getResultCount() {
        return -1L;
    }

    private byte[] bytes;

    private ByteSink sink;

    public ByteSinkTask(byte[] bytes, ByteSink byteSink) {
        super(null);
        this.bytes = bytes;
        this.sink = byteSink;
    }

    @Override
    public void emit() throws RuntimeException {
        // A null or zero-length array returns at once, so the sink is not called at all in that
        // case.
        if (this.bytes == null || this.bytes.length == 0) {
            return;
        }
        this.sink.write(this.bytes, 0, this.bytes.length);
    }
}
