package CyvaRix;

class RecordHeader {

    public int flags = 0;
    public RecordBody body = new RecordBody();
    public RecordTrailer trailer = new RecordTrailer();
    public byte[] payload = CryptoConfiguration.emptyBytes;

    public void read(ProtoReader reader) {
        reader.beginRecord();

        this.flags = reader.readInt();
        this.body.read(reader);
        this.trailer.read(reader);
        this.payload = reader.readBytes();
        reader.endRecord();
    }
}
