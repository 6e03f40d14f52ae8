/*
 * Holds a header decoded from a nested sequence with tag 0x30: an int of flags, two Asn1Part
 * structures and a byte payload, read in that order.
 */
package CyvaRix;

class RecordHeader {

    public int flags = 0;
    public Asn1Part body = new Asn1Part();
    public Asn1Part trailer = new Asn1Part();
    public byte[] payload = CryptoConfiguration.emptyBytes;

    public void read(ProtoReader reader) {
        // The calls must match the encoded field order; the leave call closes the sequence opened
        // by enter.
        reader.enter(0x30);

        this.flags = reader.readInt();
        this.body.read(reader);
        this.trailer.read(reader);
        this.payload = reader.readBytes();
        reader.leave();
    }
}
