package CyvaRix;

import java.util.HashMap;
import java.util.Vector;

// The values of a row, with the index of each column by its lower-case name, and whether they were changed
// and their values before.
public class RowValues {
    private final boolean changed;
    private final HashMap<String, Integer> columns;
    private final Vector<Object> values;
    private final RowValues original;

    public RowValues(boolean changed, HashMap columns, Vector values, RowValues original) {
        this.changed = changed;
        this.columns = columns;
        this.values = values;
        this.original = original;
    }

    public Object[] toArray() {
        return values.toArray();
    }
}
