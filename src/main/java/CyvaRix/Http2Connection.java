package CyvaRix;

import java.util.Vector;

// An HTTP/2 connection as its frames see it: the headers of the next HEADERS frame and the HPACK session.
class Http2Connection {
    public Vector pendingHeaders = new Vector();
    private final Http2Session session = new Http2Session();

    public Http2Session getSession() {
        return session;
    }
}
