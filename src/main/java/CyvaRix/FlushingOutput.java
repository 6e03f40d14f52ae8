package CyvaRix;

import java.io.IOException;
import java.io.OutputStream;

// Writes to an output stream and, at each flush, hands the bytes written since the last one to the handler.
class FlushingOutput extends OutputStream {
    private final OutputStream out;
    private final OutputHandler handler;
    private final ByteArrays pending = new ByteArrays();

    public FlushingOutput(OutputStream out, OutputHandler handler) {
        this.out = out;
        this.handler = handler;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        pending.addRange(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
        if (pending.size() > 0 && handler != null) {
            handler.onRecord(pending.toByteArray(), 0, pending.size());
        }
        pending.clear();
    }

    @Override
    public void close() throws IOException {
        flush();
        out.close();
    }
}
