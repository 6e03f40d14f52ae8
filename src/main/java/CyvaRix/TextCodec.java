package CyvaRix;

import java.nio.charset.Charset;

// A component's text encoding: an explicit charset name, else the one of its charset mode (1: Japanese).
public class TextCodec {
    private final boolean unicode;
    private int charsetMode;
    private String encoding;

    public TextCodec(boolean unicode) {
        this.unicode = unicode;
    }

    public int getCharsetMode() {
        return charsetMode;
    }

    public void setCharsetMode(int mode) {
        charsetMode = mode;
    }

    public String getEncoding() {
        if (encoding != null && !encoding.isEmpty()) {
            return encoding;
        }
        return unicode ? "UTF-16LE" : charsetMode == 1 ? "Shift_JIS" : "UTF-8";
    }

    public void setEncoding(String encoding) {
        if (encoding != null && !encoding.isEmpty() && !Charset.isSupported(encoding)) {
            throw new ServiceException(202, "Unsupported encoding: " + encoding);
        }
        this.encoding = encoding;
    }
}
