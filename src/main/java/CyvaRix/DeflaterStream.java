package CyvaRix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

// Raw deflate (RFC 1951) onto an output stream; flush() emits a sync flush (ending in 00 00 FF FF).
// Subclasses add the zlib or gzip framing, or (SapRecordOutputStream) write through an EncodingWriter.
class DeflaterStream extends OutputStream {
    protected OutputStream output;
    protected EncodingWriter writer;
    protected boolean ready;
    protected Deflater deflater;
    protected boolean lenient;
    private final byte[] buf = new byte[8192];

    protected DeflaterStream() {
    }

    public DeflaterStream(OutputStream out) {
        this(out, true);
    }

    protected DeflaterStream(OutputStream out, boolean nowrap) {
        output = out;
        deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, nowrap);
        ready = true;
    }

    public void setLevel(int level) {
        deflater.setLevel(level);
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (!ready) {
            throw new IOException("The stream is closed.");
        }
        deflater.setInput(data, offset, length);
        while (!deflater.needsInput()) {
            drain(Deflater.NO_FLUSH);
        }
    }

    private int drain(int mode) throws IOException {
        int n = deflater.deflate(buf, 0, buf.length, mode);
        if (n > 0) {
            output.write(buf, 0, n);
        }
        return n;
    }

    protected void flushPending() throws IOException {
        while (drain(Deflater.SYNC_FLUSH) == buf.length) {
            // a full buffer may hold more
        }
    }

    protected void finish() throws IOException {
        deflater.finish();
        while (!deflater.finished()) {
            drain(Deflater.NO_FLUSH);
        }
    }

    @Override
    public void flush() throws IOException {
        if (ready) {
            flushPending();
        }
        output.flush();
    }

    @Override
    public void close() throws IOException {
        if (ready) {
            finish();
            if (writer != null) {
                writer.close();
            }
            ready = false;
            if (deflater != null) {
                deflater.end();
            }
            output.close();
        }
    }
}
