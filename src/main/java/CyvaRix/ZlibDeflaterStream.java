package CyvaRix;

import java.io.OutputStream;

// Deflate in the zlib format (RFC 1950): header and Adler-32 trailer.
class ZlibDeflaterStream extends DeflaterStream {
    public ZlibDeflaterStream(OutputStream out) {
        super(out, false);
    }
}
