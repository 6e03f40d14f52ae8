package CyvaRix;

import java.util.UUID;

// A SAP transaction of a driver connection (BEGIN to COMMIT/ROLLBACK). Its id names the RFC session, and its
// client stays connected so that every call of the transaction runs in the same SAP session; close() ends it.
public class Transaction implements StreamConnectable {
    private final String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    private StreamQuery client;

    public String getId() {
        return id;
    }

    public StreamQuery getClient() {
        return client;
    }

    // The client the transaction's calls use.
    public void setConnection(StreamQuery client) {
        this.client = client;
    }

    @Override
    public void close() throws Exception {
        StreamQuery c = client;
        client = null;
        if (c != null) {
            c.disconnect();
        }
    }
}
