/*
 * Reads one record from a ProtoReader: it enters an element tagged 0x30, reads an integer version,
 * then header and body in that order, and leaves the element.
 */
package CyvaRix;

class StreamRecord
{
    public int version;
    public Asn1Part header;
    public Asn1Part body;
    
    public StreamRecord() {
        this.version = 0;
        this.header = new Asn1Part();
        this.body = new Asn1Part(49);
    }
    
    public void read(final ProtoReader reader) {
        reader.enter(0x30);
        this.version = reader.readInt();
        this.header.read(reader);
        this.body.read(reader);
        reader.leave();
    }
}
