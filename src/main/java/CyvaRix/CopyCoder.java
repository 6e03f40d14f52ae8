package CyvaRix;

import java.io.InputStream;
import java.io.OutputStream;

// 7-Zip Copy (00): the data as it is.
class CopyCoder extends StreamCoder {
    public CopyCoder() {
        super(0L, true);
    }

    @Override
    protected OutputStream encoder(OutputStream out) {
        return out;
    }

    @Override
    protected InputStream decoder(InputStream in) {
        return in;
    }
}
