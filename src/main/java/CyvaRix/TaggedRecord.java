/*
 * Reads an element with tag 0x30 whose three members are all optional and come in a fixed order:
 * an Asn1Part, a list of GeneralName values and a second Asn1Part. Each field is created only when
 * the next tag matches, so it stays null when its member is absent. Because the tags are checked
 * in sequence, a member found out of order is not picked up.
 */
package CyvaRix;

import java.util.Vector;

class TaggedRecord
{
    public Asn1Part list;
    public Vector<GeneralName> extensions;
    public Asn1Part set;
    
    TaggedRecord() {
        this.list = null;
        this.extensions = null;
        this.set = null;
    }
    
    public void readFields(final ProtoReader protoReader) {
        protoReader.enter(0x30);
        // optional context-tagged members [0], [1] and [2]
        if (protoReader.hasMore() && protoReader.peekTag() == 160) {
            this.list = new Asn1Part();
            this.list.decode(protoReader, 160);
        }
        if (protoReader.hasMore() && protoReader.peekTag() == 161) {
            this.extensions = new Vector<GeneralName>();
            GeneralName.decodeSequence(protoReader, 161, this.extensions);
        }
        if (protoReader.hasMore() && protoReader.peekTag() == 162) {
            this.set = new Asn1Part();
            this.set.decode(protoReader, 162);
        }
        protoReader.leave();
    }
}
