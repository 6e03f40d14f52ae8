/*
 * Collects every byte written through the OutputStream methods in a growable ByteArrays buffer and
 * rejects writes after close. takeBytes returns what has gathered and empties the buffer, so the
 * next call returns only bytes written in between.
 */
package CyvaRix;

import java.io.IOException;
import java.io.OutputStream;

class ByteArrayOutput extends OutputStream {

    private ByteArrays buffer;
    private boolean closed;

    public ByteArrayOutput() {
        buffer = new ByteArrays();
        closed = false;
    }

    @Override
    public void write(int b) throws IOException {
        if (closed) {
            throw new IOException("Output stream was already closed.");
        } else {
            // Only the low eight bits of b are kept, as OutputStream requires: 0x1FF is stored as
            // 0xFF.
            buffer.add((byte) (b & 0xFF));
        }
    }

    @Override
    public void write(byte[] source, int start, int length) throws IOException {
        if (closed) {
            throw new IOException("Output stream was already closed.");
        } else {
            buffer.addRange(source, start, length);
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
    }

    public byte[] takeBytes() {
        byte[] result = buffer.toArray();
        buffer.clear();
        return result;
    }
}
