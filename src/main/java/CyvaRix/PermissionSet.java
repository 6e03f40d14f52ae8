package CyvaRix;

import java.util.Map;

// Who may read the tables of a database: the user it is shown to, in a database of the server.
public class PermissionSet {
    private final Map<String, DatabaseEntry> databases;
    private final DatabaseEntry database;

    private PermissionSet(Map<String, DatabaseEntry> databases, DatabaseEntry database) {
        this.databases = databases;
        this.database = database;
    }

    public static PermissionSet of(Map<String, DatabaseEntry> databases, DatabaseEntry database) {
        return new PermissionSet(databases, database);
    }

    public boolean isAllowed(String user, String table) {
        return database != null && databases.containsValue(database) && database.getUser() != null
                && database.getUser().equals(user);
    }
}
