package CyvaRix;

// Sets the database part of the tables a query reads: in mode 1 (each MySQL database is a schema of the
// driver) the MySQL names carry no catalog; in mode 3 (one linked database) the tables get its name as schema.
public class DatabaseFilterVisitor {
    public static final int SCHEMAS = 1;
    public static final int LINKED = 3;

    private final Object owner;
    private final int mode;
    private String databaseName;

    public DatabaseFilterVisitor(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void traverse(Statement statement, Object parent, Scope scope) {
        if (!(statement instanceof SelectStatement)) {
            return;
        }
        SelectStatement select = (SelectStatement) statement;
        ColumnList<TableRef> tables = new ColumnList<TableRef>();
        for (TableRef t : select.getFromTables()) {
            if (t.isJoin() || t.isDerived()) {
                tables.add(t);
            } else {
                String schema = mode == LINKED ? databaseName : t.getSchema();
                tables.add(TableRef.builder(null, schema, t.getTableName()).alias(t.getAlias()).build());
            }
        }
        select.setFromTables(tables);
    }
}
