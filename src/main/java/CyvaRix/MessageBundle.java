package CyvaRix;

class MessageBundle {
    public MessageHeader header = null;
    public BodyTypeA bodyA = null;
    public PacketBody bodyB = null;
    public BodyTypeC bodyC = null;
    public BodyTypeD bodyD = null;

    public void parse(ProtoReader reader) { 
        int messageType = reader.readTag();

        if (messageType == (int)(160)) {
            bodyA = new BodyTypeA();
            bodyA.read(reader, messageType);
        } else if (messageType == (int)(161)) {
            final byte[] payload = reader.readContent();
            try {
                final ProtoReader pr = new ProtoReader(payload);
                bodyB = new PacketBody();
                bodyB.read(pr, messageType);
            } catch(Exception e) {
            }
        } else if (messageType == (int)(162)) {
            bodyC = new BodyTypeC();
            bodyC.read(reader, messageType);
        } else if (messageType == (int)(163)) {
            bodyD = new BodyTypeD();
            bodyD.read(reader, messageType);
        } else {
            header = new MessageHeader();
            header.read(reader);
        }
    }
}
