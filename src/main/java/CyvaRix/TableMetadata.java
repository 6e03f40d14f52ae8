package CyvaRix;

import java.util.Map;
import java.util.TreeMap;

// A table as the table list gives it (a LISTVIEWS row): "TableName", "other:saptablename",
// "other:saptabletype" (SAPTable or SAPQuery), "other:tableClass", "other:usergroup" ...
public class TableMetadata {
    private final String name;
    private final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public TableMetadata(String name) {
        this.name = name;
    }

    public static TableMetadata fromRow(String name, RfcIterator row) throws ConversionException {
        TableMetadata table = new TableMetadata(name);
        if (row != null) {
            for (String key : row.getNames()) {
                table.attributes.put(key, row.getValue(key));
            }
        }
        return table;
    }

    // The name of the table in SAP: "other:saptablename" when the list has it, else the name asked for.
    public String getName() {
        String sapName = getAttribute("other:saptablename");
        return StringUtil.isEmpty(sapName) ? name : sapName;
    }

    // An attribute of the table row, or null.
    public String getAttribute(String key) {
        return attributes.get(key);
    }
}
