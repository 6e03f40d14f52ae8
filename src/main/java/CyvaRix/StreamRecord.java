package CyvaRix;

class StreamRecord
{
    public int version;
    public StreamHeader header;
    public StreamBody body;
    
    public StreamRecord() {
        this.version = 0;
        this.header = new StreamHeader();
        this.body = new StreamBody(49);
    }
    
    public void read(final ProtoReader reader) {
        reader.startMessage();
        this.version = reader.readInt();
        this.header.read(reader);
        this.body.read(reader);
        reader.endMessage();
    }
}
