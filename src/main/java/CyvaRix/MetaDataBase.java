package CyvaRix;

// A DbConnection with the product it was opened for: the driver and the connection string.
public abstract class MetaDataBase implements DbConnection {
    protected final String productName;
    protected final String productVersion;

    protected MetaDataBase(String productName, String productVersion) {
        this.productName = productName;
        this.productVersion = productVersion;
    }
}
