package CyvaRix;

import java.util.Vector;

// The segment types of an IDoc type, as IDOCTYPE_READ_COMPLETE describes them, and the values the
// type gives the control record (IDOCTYP, CIMTYP).
public class SegmentTypeList extends Vector<LayoutNode> {
    private final ColumnBufferSet controlDefaults = new ColumnBufferSet();

    public ColumnBufferSet getControlDefaults() {
        return controlDefaults;
    }
}
