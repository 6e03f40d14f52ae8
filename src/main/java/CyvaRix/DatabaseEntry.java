package CyvaRix;

// A database the server shows: its name, the driver connection its queries run on, the user it is shown to.
public class DatabaseEntry {
    private final String name;
    private final DbConnection schema;
    private final String user;

    public DatabaseEntry(String name, DbConnection schema, String user) {
        this.name = name;
        this.schema = schema;
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public DbConnection getSchema() {
        return schema;
    }
}
