package CyvaRix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Raw inflate (RFC 1951) of an input stream. Non-blocking, it reads only what the source has available;
// with partial input, running out of input returns 0 (more may come) instead of failing.
// Subclasses check the zlib or gzip trailer after the deflate data (the header is a HeaderProbe's).
class InflaterStream extends InputStream {
    protected final InputStream in;
    protected final Inflater inflater = new Inflater(true);
    protected boolean lenient;
    private boolean nonBlocking;
    private boolean partialInput;
    private boolean eof;
    private final byte[] inbuf = new byte[8192];
    private int filled;

    public InflaterStream(InputStream in) {
        this.in = in;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void setNonBlocking(boolean nonBlocking) {
        this.nonBlocking = nonBlocking;
    }

    public void setPartialInput(boolean partialInput) {
        this.partialInput = partialInput;
    }

    private boolean fill() throws IOException {
        int want = nonBlocking ? Math.min(in.available(), inbuf.length) : inbuf.length;
        filled = want <= 0 ? 0 : in.read(inbuf, 0, want);
        if (filled <= 0) {
            filled = 0;
            return false;
        }
        inflater.setInput(inbuf, 0, filled);
        return true;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n;
        while ((n = read(one, 0, 1)) == 0) {
            if (partialInput) {
                return -1;
            }
        }
        return n < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        while (!eof) {
            int n;
            try {
                n = inflater.inflate(b, off, len);
            } catch (DataFormatException e) {
                throw new IOException("Invalid compressed data: " + e.getMessage(), e);
            }
            if (n > 0) {
                onInflated(b, off, n);
                return n;
            }
            if (inflater.finished()) {
                eof = true;
                checkTrailer();
            } else if (inflater.needsDictionary()) {
                throw new IOException("The compressed data needs a preset dictionary.");
            } else if (inflater.needsInput() && !fill()) {
                if (partialInput) {
                    return 0;
                }
                throw new EOFException("Unexpected end of the compressed stream.");
            }
        }
        return -1;
    }

    @Override
    public int available() throws IOException {
        return eof ? 0 : !inflater.needsInput() || in.available() > 0 ? 1 : 0;
    }

    protected void onInflated(byte[] b, int off, int n) {
    }

    // Called when the deflate data ends; checks what follows it.
    protected void checkTrailer() throws IOException {
    }

    // The count bytes after the deflate data, or null when the input holds fewer.
    protected byte[] readTrailer(int count) throws IOException {
        byte[] t = new byte[count];
        int have = Math.min(inflater.getRemaining(), count);
        System.arraycopy(inbuf, filled - inflater.getRemaining(), t, 0, have);
        while (have < count) {
            if (nonBlocking && in.available() <= 0) {
                return null;
            }
            int n = in.read(t, have, count - have);
            if (n <= 0) {
                return null;
            }
            have += n;
        }
        return t;
    }

    // Fails on a bad trailer unless lenient.
    protected void verify(boolean ok, String what) throws IOException {
        if (!ok && !lenient) {
            throw new IOException("The " + what + " of the compressed stream does not match.");
        }
    }

    @Override
    public void close() throws IOException {
        inflater.end();
        in.close();
    }
}
