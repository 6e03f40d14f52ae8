package CyvaRix;

import java.math.BigDecimal;

// A result set being sent to a client: its columns and the cursor its rows are read from, as text or
// binary rows.
public class OpenCursor implements ParameterValues {
    private final String tableName;
    private final ColumnMetadata[] columns;
    private final ResultCursor cursor;
    private boolean binary;

    public OpenCursor(String tableName, ColumnMetadata[] columns, ResultCursor cursor) {
        this.tableName = tableName;
        this.columns = columns;
        this.cursor = cursor;
    }

    public void setBinary(boolean binary) {
        this.binary = binary;
    }

    public boolean isBinary() {
        return binary;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public ColumnMetadata getColumn(int index) {
        return columns[index];
    }

    public String getTableName() {
        return tableName;
    }

    public boolean hasSchema() {
        return cursor != null;
    }

    public ResultCursor getSchema() {
        return cursor;
    }

    // Rows are read forward from the cursor.
    public boolean isStreaming() {
        return true;
    }

    public boolean hasMoreRows() {
        return cursor.moveNext();
    }

    public int getRowCount() {
        return cursor.getRowCount();
    }

    public void moveTo(int index) {
        cursor.absolute(index);
    }

    @Override
    public Object getValue(int index) {
        return cursor.getValue(index);
    }

    @Override
    public String getText(int mysqlType, int index) {
        Object value = getValue(index);
        if (value == null) {
            return null;
        }
        String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
                : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        try {
            return mysqlType < 0 ? text : SqlTypeMapper.formatValue(mysqlType, text);
        } catch (ConversionException e) {
            return text;
        }
    }

    public void close() {
        cursor.close();
    }
}
