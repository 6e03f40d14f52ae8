package CyvaRix;

// A server that shows the driver's connections to the clients of a database protocol.
public interface RemoteProtocol {
    void open(String connectionString, ConnectionFactory factory) throws ConversionException;
}
