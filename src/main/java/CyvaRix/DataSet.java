package CyvaRix;

import java.util.ArrayList;

// The rows an operator gives, with their columns.
public class DataSet extends ArrayList<DataRow> {
    private final ColumnDescriptor2[] columns;

    public DataSet(ColumnDescriptor2[] columns) {
        this.columns = columns;
    }

    public ColumnDescriptor2[] getColumns() {
        return columns;
    }

    // The position of the column of that name, or -1.
    public int find(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
