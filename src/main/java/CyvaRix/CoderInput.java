package CyvaRix;

import java.io.IOException;
import java.io.InputStream;

// An input stream of a 7-Zip coder.
class CoderInput {
    private final InputStream in;

    public CoderInput(InputStream in) {
        this.in = in;
    }

    public InputStream getInputStream() {
        return in;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }
}
