/*
 * Holds a decoded structure made of two Asn1Part values and an octet string. readPacket enters the
 * element with the given tag, decodes header, fields and payload in that order, and leaves it.
 */
package CyvaRix;

class PacketBody
{
    public Asn1Part header;
    public Asn1Part fields;
    public byte[] payload;
    
    PacketBody() {
        this.header = new Asn1Part();
        this.fields = new Asn1Part();
        this.payload = CryptoConfiguration.emptyBytes;
    }
    
    public void readPacket(final ProtoReader protoReader, final int tag) {
        protoReader.enter(tag);
        this.header.decode(protoReader);
        this.fields.decode(protoReader);
        this.payload = protoReader.readOctets();
        protoReader.leave();
    }
}
