package CyvaRix;

// A privilege the connection's SAP user holds on a table.
public class PrivilegeRecord {
    public final String catalog;
    public final String schema;
    public final String table;
    public final String grantee;
    public final String privilege;

    public PrivilegeRecord(String catalog, String schema, String table, String grantee, String privilege) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.grantee = grantee;
        this.privilege = privilege;
    }
}
