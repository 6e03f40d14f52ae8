package CyvaRix;

// A BER element: its tag (checked when tagged) and its content octets.
class MessageBase {
    public int tag = -1;
    public byte[] content = CryptoConfiguration.emptyBytes;
    private boolean tagged = true;

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public void decode(byte[] data) {
        parseBody(data, 0);
    }

    // Reads the element at offset; returns the offset after it.
    protected int parseBody(byte[] data, int offset) {
        ProtoReader reader = new ProtoReader(data, offset);
        if (tagged && tag >= 0 && reader.peekTag() != tag) {
            throw new ServiceException(440, "Unexpected ASN.1 tag " + reader.peekTag() + ".");
        }
        long length = reader.readLength();
        int start = reader.getPosition();
        if (length > data.length - start) {
            throw new ServiceException(440, "ASN.1 length exceeds available data.");
        }
        int end = length < 0 ? data.length : start + (int) length;
        content = java.util.Arrays.copyOfRange(data, start, end);
        return end;
    }
}
