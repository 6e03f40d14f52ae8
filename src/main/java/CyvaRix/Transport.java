package CyvaRix;

// The network side of the client connections, each known by its connection id.
public interface Transport {
    void send(String connectionId, byte[] data, int offset, int length);

    void traceReceived(String connectionId, byte[] data, int offset, int length);

    boolean isConnected(String connectionId);

    void disconnect(String connectionId);

    // The client's address.
    Object getClientInfo(Object connectionId);

    // The session of a connection once its client has logged in.
    void attach(String connectionId, ServerSession session);
}
