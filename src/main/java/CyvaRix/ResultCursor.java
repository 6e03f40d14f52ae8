package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// The result of a statement plan, read into memory: its columns and rows.
public class ResultCursor extends RecordSet {
    public ResultCursor(ColumnDescriptor2[] columns, List<Object[]> rows) {
        super(columns, rows);
    }

    // The columns of the source and its rows (none when only the columns are asked for).
    public static ResultCursor read(ResultSource source, boolean columnsOnly) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        while (!columnsOnly && source.moveNext()) {
            Object[] row = new Object[source.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = source.getValue(i);
            }
            rows.add(row);
        }
        return new ResultCursor(source.getColumns(), rows);
    }

    public ColumnDescriptor2[] getMetaData() {
        return getColumns();
    }

    // -1 for a result with columns (as JDBC counts a result set); a result without columns counts its rows.
    public int getUpdateCount() {
        return getColumnCount() > 0 ? -1 : getRows().size();
    }

    // Lets the rows go.
    public void close() {
        getRows().clear();
    }
}
