package CyvaRix;

// Rows read forward with next (seekRow(-1) goes back before the first); getValue reads a column of the
// current row, getValueAt one as a JDBC type needs it.
public interface RowSource {
    boolean isBeforeFirst() throws Exception;

    boolean next() throws Exception;

    boolean seekRow(int row) throws Exception;

    void close() throws Exception;

    ColumnDescriptor2[] getColumns() throws Exception;

    Object getValue(int columnIndex) throws Exception;

    Object getValueAt(int columnIndex, int dataType) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    void setJob(Engine job);
}
