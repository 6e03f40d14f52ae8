package CyvaRix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// Decodes text sent in a MySQL character set, given by its collation number.
public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decode(byte[] data, int charsetNumber) {
        return new String(data, charsetOf(charsetNumber));
    }

    // latin1 (8, 47, 48), ascii (11, 65), binary (63); others as UTF-8.
    static Charset charsetOf(int number) {
        switch (number) {
            case 8: case 47: case 48: case 63: return StandardCharsets.ISO_8859_1;
            case 11: case 65: return StandardCharsets.US_ASCII;
            default: return StandardCharsets.UTF_8;
        }
    }
}
