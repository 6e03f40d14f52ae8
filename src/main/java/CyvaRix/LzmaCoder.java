package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAInputStream;
import org.tukaani.xz.LZMAOutputStream;

// 7-Zip LZMA (030101): raw LZMA with an end marker; properties = the props byte and the dictionary size.
class LzmaCoder extends StreamCoder {
    protected LzmaCoder(boolean encode) {
        super(196865L, encode);
    }

    @Override
    protected OutputStream encoder(OutputStream out) throws IOException {
        LZMA2Options options = new LZMA2Options();
        LZMAOutputStream lzma = new LZMAOutputStream(out, options, true);
        int dict = options.getDictSize();
        properties = new byte[] {(byte) lzma.getProps(), (byte) dict, (byte) (dict >> 8), (byte) (dict >> 16), (byte) (dict >> 24)};
        return lzma;
    }

    @Override
    protected InputStream decoder(InputStream in) throws IOException {
        // 7-Zip writes no end marker when the size is known: the output's expected size ends the stream then.
        long size = getDecoderProperty(0).getExpectedSize();
        LZMAInputStream lzma = new LZMAInputStream(in, size > 0 ? size : -1, properties[0], dictionarySize(1));
        lzma.enableRelaxedEndCondition(); // an end marker may still follow, as this coder's encoder writes one
        return lzma;
    }
}
