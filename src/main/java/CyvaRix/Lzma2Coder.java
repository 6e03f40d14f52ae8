package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2InputStream;
import org.tukaani.xz.LZMA2Options;

// 7-Zip LZMA2 (21): the property byte encodes the dictionary size as (2 | b & 1) << (b / 2 + 11).
class Lzma2Coder extends StreamCoder {
    protected Lzma2Coder(boolean encode) {
        super(33L, encode);
    }

    @Override
    protected OutputStream encoder(OutputStream out) throws IOException {
        LZMA2Options options = new LZMA2Options();
        int b = 0;
        while (b < 40 && ((2 | (b & 1)) << (b / 2 + 11)) < options.getDictSize()) {
            b++;
        }
        properties = new byte[] {(byte) b};
        return options.getOutputStream(new FinishableWrapperOutputStream(out));
    }

    @Override
    protected InputStream decoder(InputStream in) {
        int b = properties[0];
        return new LZMA2InputStream(in, b >= 40 ? -1 : (2 | (b & 1)) << (b / 2 + 11));
    }
}
