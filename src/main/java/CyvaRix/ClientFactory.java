package CyvaRix;

// Creates the SAP clients of the operations.
public final class ClientFactory {
    private ClientFactory() {
    }

    // A new client of the type (DEFAULT_CLIENT: the RFC client over JCo or SOAP); the owner receives its
    // events when it is an RfcEventListener.
    public static StreamQuery create(ClientType type, Object owner) {
        return type == ClientType.IDOC_CLIENT ? new IdocParser(owner, new Object()) : new StreamQuery(owner, new Object());
    }

    // Whether an existing client is of the type, so that it can be used for it again.
    public static boolean matches(ClientType type, StreamQuery client) {
        return type != null && client != null && client.getClass() == type.getClientClass();
    }
}
