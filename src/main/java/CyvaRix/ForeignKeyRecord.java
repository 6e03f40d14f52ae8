package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// A foreign key column of a table and the key column of its check table.
public class ForeignKeyRecord {
    public final String table;
    public final String column;
    public final String primaryTable;
    public final String primaryColumn;

    public ForeignKeyRecord(String table, String column, String primaryTable, String primaryColumn) {
        this.table = table;
        this.column = column;
        this.primaryTable = primaryTable;
        this.primaryColumn = primaryColumn;
    }

    // The columns of the table's LISTCOLUMNS rows that have References ("[checktable].[checkfield]", from DD05Q).
    public static ForeignKeyRecord[] list(String table, List<RfcIterator> columns) throws ConversionException {
        List<ForeignKeyRecord> keys = new ArrayList<>();
        for (RfcIterator column : columns) {
            String references = column.getValue("References");
            if (!StringUtil.isEmpty(references) && references.startsWith("[") && references.endsWith("]")) {
                String[] parts = references.substring(1, references.length() - 1).split("\\]\\.\\[", 2);
                if (parts.length == 2) {
                    keys.add(new ForeignKeyRecord(table, column.getValue("ColumnName"), parts[0], parts[1]));
                }
            }
        }
        return keys.toArray(new ForeignKeyRecord[0]);
    }
}
