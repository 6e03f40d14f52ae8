package CyvaRix;

// Opens the driver's connections by driver name and connection string.
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public Object open(String driverName, String connectionString) throws Exception {
        return new Connection2(connectionString);
    }
}
