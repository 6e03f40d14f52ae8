package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

// 7-Zip BZip2 (040202).
class BZip2Coder extends StreamCoder {
    public BZip2Coder(boolean encode) {
        super(262658L, encode);
    }

    @Override
    protected OutputStream encoder(OutputStream out) throws IOException {
        return new BZip2CompressorOutputStream(out);
    }

    @Override
    protected InputStream decoder(InputStream in) throws IOException {
        return new BZip2CompressorInputStream(in);
    }
}
