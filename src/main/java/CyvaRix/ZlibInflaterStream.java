package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;

// Inflate of zlib data: reads the 2-byte header itself when readHeader is set; with the header enabled
// (present) checks the Adler-32 trailer.
class ZlibInflaterStream extends InflaterStream {
    private final Adler32 adler = new Adler32();
    private boolean headerEnabled;
    private boolean readHeader;

    public ZlibInflaterStream(InputStream in, boolean readHeader) {
        super(in);
        this.readHeader = readHeader;
        this.headerEnabled = readHeader;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (readHeader) {
            readHeader = false;
            ZlibHeaderProbe probe = new ZlibHeaderProbe();
            probe.consume(new byte[] {(byte) in.read(), (byte) in.read()}, 0, 2);
        }
        return super.read(b, off, len);
    }

    @Override
    protected void onInflated(byte[] b, int off, int n) {
        adler.update(b, off, n);
    }

    @Override
    protected void checkTrailer() throws IOException {
        byte[] t = headerEnabled ? readTrailer(4) : null;
        if (t != null) {
            int v = (t[0] & 0xFF) << 24 | (t[1] & 0xFF) << 16 | (t[2] & 0xFF) << 8 | (t[3] & 0xFF);
            verify(v == (int) adler.getValue(), "Adler-32");
        }
    }
}
