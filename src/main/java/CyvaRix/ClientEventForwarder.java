/*
 * Wraps a ProtocolClient and relays each of its callbacks to an optional ClientListener. The
 * constructor creates the client with this object as its event sink, then applies a fixed set of
 * default settings while the client's initializing flag is raised. Any ServiceException during
 * that setup is swallowed. Failures in the certificate and config calls are rethrown as
 * UncheckedServiceException. With no listener supplied, every handler simply drops its event.
 */
package CyvaRix;

public class ClientEventForwarder implements ClientEvents {
    /**
     * Created once in the constructor and used by every delegating method below.
     */
    private ProtocolClient client = null;
    /**
     * May stay null for the whole life of the object; each handler checks it before forwarding.
     */
    private ClientListener listener = null;

    public ClientEventForwarder() {
        this(null);
    }

    public ClientEventForwarder(ClientListener listener) {
        this(listener, null);
    }

    public ClientEventForwarder(ClientListener listener, Object owner) {
        this.listener = listener;

        try {
            // Passing this as the first argument routes the client's events into the handlers
            // below. A null owner falls back to this forwarder.
            this.client = new ProtocolClient(this, ((owner == null) ? this : owner));
            // The flag is set only while these defaults are applied and is cleared after the try
            // block.
            this.client.initializing = true;
            this.client.setAutoConnect(false);
            this.client.setUser("");
            this.client.setPassword("");
            this.client.setVerbose(false);
            this.client.setKeepAlive(true);
            this.client.setHost("");
            this.client.setAccount("");
            this.client.setCharset("");

            this.client.setPort(0);
            // Defaults: three retries and a timeout of 60, with port 0 and empty host, user,
            // account, charset and command strings.
            this.client.setRetries(3);
            this.client.setTimeout(60);
            this.client.setCommand("");
        } catch (ServiceException ex) {
        }

        this.client.initializing = false;
    }

    public void setCertificate(String encoded) {
        try {
            // The encoded text is wrapped in a ColumnDefinition before being passed to the client.
            // The checked ServiceException becomes unchecked, so callers need no throws clause.
            this.client.setCertificate(new ColumnDefinition(encoded));
        } catch (ServiceException ex) {
            throw new UncheckedServiceException(ex);
        }
    }

    public void setCertificate(int storeType, String store, String password,
                         String subject) {
        try {
            this.client.setCertificate(
                    new ColumnDefinition(storeType, store, password, subject));
        } catch (ServiceException ex) {
            throw new UncheckedServiceException(ex);
        }
    }

    public String config(String name) {
        try {
            // Returns whatever the client reports for the named entry; failures surface as
            // unchecked exceptions.
            return this.client.config(name);
        } catch (ServiceException ex) {
            throw new UncheckedServiceException(ex);
        }
    }

    // event handlers
    @Override
    public void onStatusLine(String action, int code, String description) {
        // This handler and those after it pass their arguments unchanged, including arrays, to the
        // listener.
        if (this.listener != null) {
            this.listener.onStatusLine(action, code, description);
        }
    }

    @Override
    public void onFrame(String type, String name, boolean locale,
                        long time, String trim) {
        if (this.listener != null) {
            this.listener.onFrame(type, name, locale, time, trim);
        }
    }

    @Override
    public void onCount(int count) {
        if (this.listener != null) {
            this.listener.onCount(count);
        }
    }

    @Override
    public void onLine(int index, String data) {
        if (this.listener != null) {
            this.listener.onLine(index, data);
        }
    }

    @Override
    public void onMarker(int threshold, String type) {
        if (this.listener != null) {
            this.listener.onMarker(threshold, type);
        }
    }

    @Override
    public void onData(byte[] data, String type, String index, String string,
                       boolean[] inverse) {
        if (this.listener != null) {
            this.listener.onData(data, type, index, string, inverse);
        }
    }

    @Override
    public void onText(String text) {
        if (this.listener != null) {
            this.listener.onText(text);
        }
    }

    @Override
    public void onLevel(int level) {
        if (this.listener != null) {
            this.listener.onLevel(level);
        }
    }

    @Override
    public void onBlock(int type, long size, int padding, byte[] data) {
        if (this.listener != null) {
            this.listener.onBlock(type, size, padding, data);
        }
    }
}
