package CyvaRix;

// A transport that knows the server's settings (the log-in the clients use).
public interface ServerTransport {
    ProtocolSettings getServerConfig();
}
