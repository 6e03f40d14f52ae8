package CyvaRix;

// A table as a statement names it: its name and the database it is qualified with (or null).
public class TableKey {
    private final String tableName;
    private final String database;

    private TableKey(String tableName, String database) {
        this.tableName = tableName;
        this.database = database;
    }

    public static TableKey of(String tableName, String database) {
        return new TableKey(tableName, database);
    }

    public String getTableName() {
        return tableName;
    }

    public String getDatabase() {
        return database;
    }
}
