package CyvaRix;

// The rows of a result, read forward with moveNext; getValue reads a column (0-based) of the current row.
public interface ResultSource {
    boolean moveNext() throws Exception;

    boolean isAfterLast() throws Exception;

    boolean absolute(int row) throws Exception;

    void reset() throws Exception;

    ColumnDescriptor2[] getColumns() throws Exception;

    Object getValue(int columnIndex) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;
}
