package CyvaRix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

// The head bytes and then the following stream, compressed ("deflate": zlib, else gzip) and sent in
// HTTP/1.1 chunks ("size-in-hex CRLF data CRLF", ending with a zero chunk).
class EncodedInputStream extends InputStream {
    private final InputStream source;
    private final ByteArrays compressed = new ByteArrays();
    private final DeflaterStream compressor;
    private byte[] chunk = CryptoConfiguration.emptyBytes;
    private int pos;
    private boolean done;
    private boolean lastSent;

    public EncodedInputStream(String encoding, byte[] head, InputStream following) {
        InputStream h = new ByteArrayInputStream(head == null ? CryptoConfiguration.emptyBytes : head);
        source = following == null ? h : new SequenceInputStream(h, following);
        ByteArrayOutput sink = new ByteArrayOutput() {
            @Override
            public void write(byte[] b, int off, int len) {
                compressed.addRange(b, off, len);
            }
        };
        compressor = "deflate".equalsIgnoreCase(encoding) ? new ZlibDeflaterStream(sink) : new GzipDeflaterStream(sink);
    }

    // Compresses the next piece of the source into the next chunk.
    private boolean nextChunk() throws IOException {
        while (!done && compressed.size() == 0) {
            byte[] buf = new byte[4096];
            int n = source.read(buf, 0, buf.length);
            if (n > 0) {
                compressor.write(buf, 0, n);
            } else {
                compressor.close();
                done = true;
            }
        }
        if (lastSent) {
            return false;
        }
        lastSent = done && compressed.size() == 0;
        byte[] data = compressed.toByteArray();
        compressed.clear();
        byte[] head = (Integer.toHexString(data.length) + "\r\n").getBytes(StandardCharsets.US_ASCII);
        chunk = new byte[head.length + data.length + 2];
        System.arraycopy(head, 0, chunk, 0, head.length);
        System.arraycopy(data, 0, chunk, head.length, data.length);
        chunk[head.length + data.length] = '\r';
        chunk[head.length + data.length + 1] = '\n';
        pos = 0;
        return true;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (pos >= chunk.length && !nextChunk()) {
            return -1;
        }
        int n = Math.min(len, chunk.length - pos);
        System.arraycopy(chunk, pos, b, off, n);
        pos += n;
        return n;
    }
}
