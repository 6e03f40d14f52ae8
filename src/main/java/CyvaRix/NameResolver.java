package CyvaRix;

// Finds the database of a table: the one it is qualified with, else the session's, else INFORMATION_SCHEMA.
public class NameResolver {
    private final ServerSession session;

    public NameResolver(ServerSession session) {
        this.session = session;
    }

    public DatabaseEntry resolve(TableKey key) {
        String name = key.getDatabase() != null ? key.getDatabase()
                : session.hasCurrentDatabase() ? session.getCurrentDatabase() : "INFORMATION_SCHEMA";
        DatabaseEntry entry = session.getCatalog().findDatabase(name);
        if (entry == null) {
            throw ErrorFactory.create(new ErrorMessage(Messages.format("Unknown database '{0}'.", name)));
        }
        return entry;
    }
}
