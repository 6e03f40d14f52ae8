package CyvaRix;

// The kinds of SAP client an operation asks ClientFactory for.
public enum ClientType {
    // The RFC client over JCo or SOAP.
    DEFAULT_CLIENT(StreamQuery.class),
    // The RFC client that reads and sends IDocs.
    IDOC_CLIENT(IdocParser.class);

    private final Class<? extends StreamQuery> clientClass;

    ClientType(Class<? extends StreamQuery> clientClass) {
        this.clientClass = clientClass;
    }

    Class<? extends StreamQuery> getClientClass() {
        return clientClass;
    }
}
