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

    // The value of a column of the current row as the given JDBC type needs it.
    default Object getCellValue(int columnIndex, int dataType) throws Exception {
        return getValue(columnIndex);
    }

    // The engine whose query the rows come from; rows held in memory need none.
    default void setJob(Engine job) {
    }
}
