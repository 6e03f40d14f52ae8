package CyvaRix;

import java.util.Vector;

class TaggedRecord
{
    public TaggedList list;
    public Vector<GeneralName> extensions;
    public TaggedSet set;
    
    TaggedRecord() {
        this.list = null;
        this.extensions = null;
        this.set = null;
    }
    
    public void readFields(final ProtoReader protoReader) {
        protoReader.beginSequence();
        // optional context-tagged members [0], [1] and [2]
        if (protoReader.hasMore() && protoReader.peekTag() == 160) {
            this.list = new TaggedList();
            this.list.decode(protoReader, 160);
        }
        if (protoReader.hasMore() && protoReader.peekTag() == 161) {
            this.extensions = new Vector<GeneralName>();
            GeneralName.decodeSequence(protoReader, 161, this.extensions);
        }
        if (protoReader.hasMore() && protoReader.peekTag() == 162) {
            this.set = new TaggedSet();
            this.set.decode(protoReader, 162);
        }
        protoReader.endSequence();
    }
}
