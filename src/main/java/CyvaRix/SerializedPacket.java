package CyvaRix;

class SerializedPacket {
    public PacketWriter writer = new PacketWriter();
    public byte[] data = CryptoConfiguration.emptyBytes;

    public void serialize(ProtoReader reader) { 
        reader.beginCapture();
        writer.read(reader);
        data = reader.getCaptured();
        reader.endCapture();
    }
}
