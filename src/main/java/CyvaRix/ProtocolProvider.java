package CyvaRix;

// Creates the remoting server of a protocol by name.
public abstract class ProtocolProvider {
    public abstract RemoteProtocol createProtocol(String connectionString, String protocolName, ProtocolSettings settings)
            throws Exception;
}
