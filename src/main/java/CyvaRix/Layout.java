package CyvaRix;

import java.util.Vector;

// The row layout a stream read function reported for a table and column list: the fixed row width (0 when
// the rows come delimited) and each field's name, offset and length in the row.
class Layout {
    int rowWidth;
    final Vector<String> fieldNames = new Vector<>();
    final Vector<Integer> fieldOffsets = new Vector<>();
    final Vector<Integer> fieldLengths = new Vector<>();
}
