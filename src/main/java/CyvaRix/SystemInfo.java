package CyvaRix;

// What the SAP client knows of the system it talks to: the type of its character set, 1 for a single-byte
// non-Unicode code page, 2 for a multi-byte non-Unicode code page, 3 for Unicode.
public class SystemInfo {
    public static final int SINGLE_BYTE = 1;
    public static final int MULTI_BYTE = 2;
    public static final int UNICODE = 3;

    private final int charsetType;

    public SystemInfo(int charsetType) {
        this.charsetType = charsetType;
    }

    public int getCharsetType() {
        return charsetType;
    }
}
