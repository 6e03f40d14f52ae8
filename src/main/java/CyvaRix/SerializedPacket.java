package CyvaRix;

class SerializedPacket {
    public Asn1Part writer = new Asn1Part();
    public byte[] data = CryptoConfiguration.emptyBytes;

    public void serialize(ProtoReader reader) { 
        reader.beginCapture();
        writer.read(reader);
        data = reader.getCaptured();
        reader.endCapture();
    }
}
