package CyvaRix;

import java.util.Map;
import java.util.TreeMap;

// The databases of the server, by name (case-insensitive), and the log-in methods it offers. The driver's
// schemas are its databases; INFORMATION_SCHEMA and mysql are built in and run on the same connection (the
// session's own, see MysqlProtocol).
public class ServerCatalog {
    public final Map<String, DatabaseEntry> databases = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final AuthPluginEntry nativePassword = new AuthPluginEntry(Handshake.NATIVE_PASSWORD);
    public ServerCatalog(DbConnection connection, String user) throws Exception {
        for (String builtIn : new String[] { "INFORMATION_SCHEMA", "mysql" }) {
            databases.put(builtIn, new DatabaseEntry(builtIn, connection, user));
        }
        for (TableRecord[] records : new TableRecord[][] { connection.getTables(null, null, null),
                connection.getViews(null, null, null) }) {
            for (TableRecord record : records) {
                if (!StringUtil.isEmpty(record.schema) && !databases.containsKey(record.schema)) {
                    databases.put(record.schema, new DatabaseEntry(record.schema, connection, user));
                }
            }
        }
    }

    public DatabaseEntry findDatabase(String name) {
        return name == null ? null : databases.get(name);
    }

    public DbConnection getSchema(String name) {
        DatabaseEntry entry = findDatabase(name);
        return entry == null ? null : entry.getSchema();
    }

    public AuthPluginEntry getAuthPlugin(String name) {
        return nativePassword.getName().equals(name) ? nativePassword : null;
    }
}
