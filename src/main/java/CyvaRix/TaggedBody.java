package CyvaRix;

// A context-tagged body of a message, kept as its encoded content.
class TaggedBody {
    public byte[] content = CryptoConfiguration.emptyBytes;

    public void read(ProtoReader reader, int tag) {
        reader.enter(tag);
        content = reader.readContent();
        reader.leave();
    }
}
