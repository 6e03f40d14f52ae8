package CyvaRix;

class PacketBody
{
    public PacketHeader header;
    public PacketFields fields;
    public byte[] payload;
    
    PacketBody() {
        this.header = new PacketHeader();
        this.fields = new PacketFields();
        this.payload = CryptoConfiguration.emptyBytes;
    }
    
    public void readPacket(final ProtoReader protoReader, final int tag) {
        protoReader.beginTagged(tag);
        this.header.decode(protoReader);
        this.fields.decode(protoReader);
        this.payload = protoReader.readOctetString();
        protoReader.endTagged();
    }
}
