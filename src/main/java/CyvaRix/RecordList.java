package CyvaRix;

import java.util.Vector;

// The data records of an IDoc.
public class RecordList extends Vector<LayoutNode> {
}
