package CyvaRix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

// Deflate in the gzip format (RFC 1952): a 10-byte header, then CRC-32 and size trailer.
class GzipDeflaterStream extends DeflaterStream {
    private final CRC32 crc = new CRC32();
    private boolean headerWritten;
    private long size;

    public GzipDeflaterStream(OutputStream out) {
        super(out, true);
    }

    private void writeHeader() throws IOException {
        if (!headerWritten) {
            output.write(new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 0xff});
            headerWritten = true;
        }
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        writeHeader();
        crc.update(data, offset, length);
        size += length;
        super.write(data, offset, length);
    }

    @Override
    protected void finish() throws IOException {
        writeHeader();
        super.finish();
        long c = crc.getValue();
        output.write(new byte[] {(byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24),
                (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)});
    }
}
