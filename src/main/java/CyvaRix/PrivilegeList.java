package CyvaRix;

import java.util.stream.Stream;

// The privileges of the connection's user: SELECT on each table of the listing (and view, when asked),
// since the driver reads SAP tables (RFC_READ_TABLE) and doesn't change them.
public class PrivilegeList {
    private final PrivilegeRecord[] records;

    public PrivilegeList(Connection2 connection, String catalog, String schemaPattern, String tablePattern,
                         boolean includeViews) throws Exception {
        MetadataOptions options = new MetadataOptions();
        options.expandCatalogSchemas = true;
        ObjectTypes objectTypes = connection.getObjectTypes();
        String[] types = includeViews ? Stream.concat(Stream.of(objectTypes.tableTypes()),
                Stream.of(objectTypes.viewTypes())).toArray(String[]::new) : objectTypes.tableTypes();
        records = Stream.of(TableRecord.list(connection, connection.getTables(tablePattern), catalog, schemaPattern,
                        null, types, options))
                .map(t -> new PrivilegeRecord(t.catalog, t.schema, t.name, connection.get("User"), "SELECT"))
                .toArray(PrivilegeRecord[]::new);
    }

    public PrivilegeRecord[] getRecords() {
        return records;
    }
}
