package CyvaRix;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// An output stream of a 7-Zip coder; counts what is written against the size expected (0 or less: unknown).
// Closing it only flushes: the stream it writes to stays open for what follows.
class CoderOutput {
    private final OutputStream out;
    private final long expectedSize;
    private long size;

    public CoderOutput(OutputStream out, long expectedSize) {
        this.expectedSize = expectedSize;
        this.out = new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                size++;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                size += len;
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        };
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
    }

    public long getSize() {
        return size;
    }

    public long getExpectedSize() {
        return expectedSize;
    }
}
