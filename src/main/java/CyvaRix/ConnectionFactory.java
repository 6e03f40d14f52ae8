package CyvaRix;

// Opens the driver's connection for a remoting session: (connection id, driver, connection string, log level).
public interface ConnectionFactory {
    DbConnection connect(String connectionId, String driver, String connectionString, String logLevel) throws Exception;
}
