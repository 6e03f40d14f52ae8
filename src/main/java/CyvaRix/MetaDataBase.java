package CyvaRix;

// A DbConnection with the product it was opened for: the driver and the connection string.
public abstract class MetaDataBase implements DbConnection {
    protected final String driver;
    protected final String connectionString;

    protected MetaDataBase(String driver, String connectionString) {
        this.driver = driver;
        this.connectionString = connectionString;
    }
}
