package CyvaRix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

// A table of the table listing: its catalog, schema, name, type (TABLE, VIEW) and description.
public class TableRecord {
    public final String catalog;
    public final String schema;
    public final String name;
    public final String type;
    public final String remarks;

    public TableRecord(String catalog, String schema, String name, String type, String remarks) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.remarks = remarks;
    }

    // The rows of the listing (TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS) of one of the types
    // and, when given, of the catalog, the schema pattern (% and _) and the comma-separated table types.
    public static TableRecord[] list(Connection2 connection, ResultSource listing, String catalog, String schemaPattern,
                                     String tableTypes, String[] types, MetadataOptions options) throws Exception {
        List<String> wanted = StringUtil.isEmpty(tableTypes) ? null
                : Arrays.stream(tableTypes.split(",")).map(String::trim).toList();
        List<TableRecord> records = new ArrayList<>();
        while (listing.moveNext()) {
            String cat = (String) listing.getValue(0);
            String schem = (String) listing.getValue(1);
            if (options.expandCatalogSchemas) {
                cat = StringUtil.defaultIfEmpty(cat, connection.getCatalog());
                schem = StringUtil.defaultIfEmpty(schem, connection.getSchema());
            }
            String type = (String) listing.getValue(3);
            if ((catalog == null || catalog.equalsIgnoreCase(cat)) && like(schemaPattern, schem)
                    && Arrays.asList(types).contains(type) && (wanted == null || wanted.contains(type))) {
                records.add(new TableRecord(cat, schem, (String) listing.getValue(2), type,
                        options.detailed ? (String) listing.getValue(4) : null));
            }
        }
        return records.toArray(new TableRecord[0]);
    }

    // Whether the value matches the JDBC pattern; a null pattern matches all.
    private static boolean like(String pattern, String value) {
        return pattern == null || value != null && Pattern.compile(("\\Q" + pattern + "\\E").replace("%", "\\E.*\\Q")
                .replace("_", "\\E.\\Q"), Pattern.CASE_INSENSITIVE).matcher(value).matches();
    }
}
