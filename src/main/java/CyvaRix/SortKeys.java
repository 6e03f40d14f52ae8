package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// An ordered list of the columns of a table (or a chosen part of them: sort keys, extra fields),
// found by position or by name (not case-sensitive).
public class SortKeys {
    private final List<ColumnDescriptor2> columns = new ArrayList<>();

    public SortKeys() {
    }

    public SortKeys(ColumnDescriptor2[] columns) {
        for (ColumnDescriptor2 column : columns) {
            add(column);
        }
    }

    public void add(ColumnDescriptor2 column) {
        columns.add(column);
    }

    public int indexOf(ColumnDescriptor2 column) {
        return columns.indexOf(column);
    }

    // The position of the column of this name, or -1.
    public int indexOf(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (StringUtil.equalsIgnoreCase(columns.get(i).getName(), name)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return columns.size();
    }

    public ColumnDescriptor2 get(int index) {
        return columns.get(index);
    }

    // The column of this name, or null.
    public ColumnDescriptor2 find(String name) {
        int index = indexOf(name);
        return index < 0 ? null : columns.get(index);
    }

    // An attribute of the column at this position.
    public String getAttribute(int index, String key) {
        return columns.get(index).getAttribute(key);
    }

    public boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    public ColumnDescriptor2[] toArray() {
        return columns.toArray(new ColumnDescriptor2[0]);
    }
}
