package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

// Inflate of gzip data after its header: checks the CRC-32 and size trailer.
class GzipInflaterStream extends InflaterStream {
    private final CRC32 crc = new CRC32();
    private long size;

    public GzipInflaterStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected void onInflated(byte[] b, int off, int n) {
        crc.update(b, off, n);
        size += n;
    }

    @Override
    protected void checkTrailer() throws IOException {
        byte[] t = readTrailer(8);
        if (t != null) {
            verify(readInt(t, 0) == (int) crc.getValue(), "CRC-32");
            verify(readInt(t, 4) == (int) size, "size");
        }
    }

    private static int readInt(byte[] t, int i) {
        return (t[i] & 0xFF) | (t[i + 1] & 0xFF) << 8 | (t[i + 2] & 0xFF) << 16 | (t[i + 3] & 0xFF) << 24;
    }
}
