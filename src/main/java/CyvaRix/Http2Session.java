package CyvaRix;

import java.util.logging.Level;
import java.util.logging.Logger;

// The HPACK state of an HTTP/2 connection: one header table each way, the table size the peer set, and
// the headers (comma separated) that are sent never indexed.
class Http2Session {
    private static final Logger LOG = Logger.getLogger("CyvaRix.http2");
    private final HeaderTable encoderTable = new HeaderTable();
    private final HeaderTable decoderTable = new HeaderTable();
    private int headerTableSize = 4096;
    private String sensitiveHeaders = "";

    public HeaderTable getEncoderTable() {
        return encoderTable;
    }

    public HeaderTable getDecoderTable() {
        return decoderTable;
    }

    public String getSensitiveHeaders() {
        return sensitiveHeaders;
    }

    public void setSensitiveHeaders(String sensitiveHeaders) {
        this.sensitiveHeaders = sensitiveHeaders == null ? "" : sensitiveHeaders;
    }

    public int getHeaderTableSize() {
        return headerTableSize;
    }

    public void setHeaderTableSize(int headerTableSize) {
        this.headerTableSize = headerTableSize;
    }

    public void log(String message, String level) {
        LOG.log("Info".equalsIgnoreCase(level) ? Level.FINE : Level.INFO, message);
    }
}
