/*
 * Reads one element and stores it in a field chosen by its tag: 160, 162 and 163 are read as
 * TaggedBody, 161 is read as a nested packet from the element's bytes, and any other tag is
 * decoded as the header. Each call fills only the field its tag selects.
 */
package CyvaRix;

class MessageBundle {
    public Asn1Part header = null;
    public TaggedBody bodyA = null;
    public PacketBody bodyB = null;
    public TaggedBody bodyC = null;
    public TaggedBody bodyD = null;

    public void parse(ProtoReader reader) { 
        // The tag is taken before any read and is passed into each body reader as well.
        int messageType = reader.peekTag();

        if (messageType == 160) {
            bodyA = new TaggedBody();
            bodyA.read(reader, messageType);
        } else if (messageType == 161) {
            // The element is read off the outer reader first, so the outer reader moves on even
            // when the inner parse fails.
            final byte[] payload = reader.readElement();
            try {
                final ProtoReader pr = new ProtoReader(payload);
                bodyB = new PacketBody();
                // bodyB is assigned before reading, so a failure here is swallowed and leaves a
                // partly read PacketBody.
                bodyB.readPacket(pr, messageType);
            } catch(Exception e) {
            }
        } else if (messageType == 162) {
            bodyC = new TaggedBody();
            bodyC.read(reader, messageType);
        } else if (messageType == 163) {
            bodyD = new TaggedBody();
            bodyD.read(reader, messageType);
        } else {
            header = new Asn1Part();
            header.decode(reader);
        }
    }
}
