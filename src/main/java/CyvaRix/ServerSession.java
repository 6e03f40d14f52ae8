package CyvaRix;

import java.nio.charset.Charset;

// A logged-in client connection: its log-in, its current database, where its replies go and their
// sequence ids, and whether it is busy.
public class ServerSession {
    private final SessionState state;
    private final ServerContext context;
    private final String connectionId;
    private final Transport transport;
    private final PacketSender output;
    private final Object sessionManager;
    private ServerCatalog catalog;
    private String currentDatabase;
    private String requestContext;
    private ActivityState activity = ActivityState.Idle;
    private long lastActivityTime;
    // STATUS_IN_TRANS while the client's driver connection has autocommit off (SET autocommit=0)
    private int status;

    public ServerSession(SessionState state, ServerContext context, String connectionId, Transport transport,
            PacketSender output, Object sessionManager) {
        this.state = state;
        this.context = context;
        this.connectionId = connectionId;
        this.transport = transport;
        this.output = output;
        this.sessionManager = sessionManager;
        state.authPlugin.user.name = context.userName;
    }

    public void setActivity(ActivityState activity) {
        this.activity = activity;
    }

    public void setLastActivityTime(long time) {
        this.lastActivityTime = time;
    }

    public void setCatalog(ServerCatalog catalog) {
        this.catalog = catalog;
    }

    public ServerCatalog getCatalog() {
        return catalog;
    }

    // The databases the server shows and who may use them.
    public ServerCatalog getServer() {
        return sessionManager != null ? (ServerCatalog) sessionManager : catalog;
    }

    public boolean selectDatabase(String name) {
        DatabaseEntry entry = catalog.findDatabase(name);
        if (entry == null) {
            return false;
        }
        currentDatabase = entry.getName();
        return true;
    }

    public boolean hasCurrentDatabase() {
        return currentDatabase != null;
    }

    public String getCurrentDatabase() {
        return currentDatabase;
    }

    public Charset getCharset() {
        return Charsets.DEFAULT;
    }

    public int getCharsetNumber() {
        return Charsets.DEFAULT_NUMBER;
    }

    // The command being run, as the log names it.
    public void setContext(String requestContext) {
        this.requestContext = requestContext;
    }

    public String getContext() {
        return connectionId + (requestContext == null ? "" : " " + requestContext);
    }

    public String getName() {
        return connectionId;
    }

    public int getConnectionId() {
        return StringUtil.toInt(connectionId, 0);
    }

    public ProtocolSettings getSettings() {
        return context.settings;
    }

    public ServerContext getSession() {
        return context;
    }

    public AuthPlugin getLogin() {
        return state.authPlugin;
    }

    // The sequence id of the next packet of the reply.
    public byte getSequenceId() {
        return output.getCodec().next();
    }

    public PacketSender getOutput() {
        return output;
    }

    public boolean isActive() {
        return transport.isConnected(connectionId);
    }

    public int getStatus() {
        return status;
    }

    public void setAutoCommit(boolean autoCommit) {
        status = autoCommit ? 0 : PacketWriter.STATUS_IN_TRANS;
    }

    public void close() {
        transport.disconnect(connectionId);
    }
}
