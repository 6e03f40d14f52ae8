package CyvaRix;

// Reads the columns of a result or a LISTCOLUMNS listing as column metadata.
public final class ColumnReader {
    private ColumnReader() {
    }

    public static ColumnMetadata[] readColumns(ColumnDescriptor2[] columns) {
        ColumnMetadata[] result = new ColumnMetadata[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ColumnDescriptor2 c = columns[i];
            ColumnMetadata m = new ColumnMetadata();
            m.name = c.getName();
            m.source = c;
            m.dataType = c.getDataType();
            m.length = c.getColumnSize();
            m.precision = StringUtil.toInt(c.getAttribute("NumericPrecision"), m.length);
            m.scale = c.getScale();
            m.position = i + 1;
            m.nullable = StringUtil.toBoolean(c.getAttribute("IsNullable"), true);
            result[i] = m;
        }
        return result;
    }
}
