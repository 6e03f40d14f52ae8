package CyvaRix;

// The SAP client a connection keeps in its state store ("sapclient"), so that the next reads of the
// connection use it again instead of setting up a new one.
public class SapClient {
    public final StreamQuery client;

    public SapClient(StreamQuery client) {
        this.client = client;
    }
}
