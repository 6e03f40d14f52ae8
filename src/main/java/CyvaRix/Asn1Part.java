package CyvaRix;

// A part of an ASN.1 structure kept as it is encoded: read(r) takes the next element, decode(r, tag) the
// next element, which must have this identifier, decode(r) the rest of the entered element; encode writes
// the encoding back.
class Asn1Part {
    private final int tag;
    private byte[] encoded = CryptoConfiguration.emptyBytes;

    public Asn1Part() {
        this(-1);
    }

    // A part whose identifier octet must be tag (-1: any).
    public Asn1Part(int tag) {
        this.tag = tag;
    }

    public void read(ProtoReader reader) {
        decode(reader, tag);
    }

    public void decode(ProtoReader reader, int tag) {
        if (tag >= 0 && reader.peekTag() != tag) {
            throw new ServiceException(441, "Expected the ASN.1 tag " + tag + " but found " + reader.peekTag() + ".");
        }
        encoded = reader.readElement();
    }

    public void decode(ProtoReader reader) {
        encoded = reader.readContent();
    }

    public void encode(ProtoWriter writer, int tag) {
        writer.writeRaw(encoded);
    }

    public void encode(ProtoWriter writer) {
        writer.writeRaw(encoded);
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
