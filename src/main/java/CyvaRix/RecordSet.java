package CyvaRix;

import java.util.List;

// A result held in memory: its columns and rows.
public class RecordSet implements ResultSource {
    private final ColumnDescriptor2[] columns;
    private final List<Object[]> rows;
    private int current = -1;

    public RecordSet(ColumnDescriptor2[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    @Override
    public boolean moveNext() {
        if (current < rows.size()) {
            current++;
        }
        return current < rows.size();
    }

    @Override
    public boolean isAfterLast() {
        return current >= rows.size();
    }

    @Override
    public boolean absolute(int row) {
        current = row - 1;
        return current >= 0 && current < rows.size();
    }

    @Override
    public void reset() {
        current = -1;
    }

    @Override
    public ColumnDescriptor2[] getColumns() {
        return columns;
    }

    @Override
    public Object getValue(int columnIndex) {
        return rows.get(current)[columnIndex];
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }
}
