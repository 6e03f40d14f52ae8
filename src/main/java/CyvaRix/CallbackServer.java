package CyvaRix;

import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerFactory;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JCo server a streaming read registers at the SAP gateway under its CallBackProgramID: SAP calls the
 * callback functions registered here (StreamCall). Option: ConnectionCount, the server's connections (1).
 */
class CallbackServer extends ConfigBase implements JCoServerFunctionHandlerFactory, JCoServerExceptionListener {
    private final Map<String, JCoServerFunctionHandler> callbacks = new ConcurrentHashMap<>();
    private boolean enabled;
    private SessionInfo sessionInfo;
    private int connectionCount = 1;
    private volatile JCoServer server;
    private volatile Exception error;

    CallbackServer(Object listener, Object lock) {
        super(listener, lock);
    }

    // Disabling stops a running server.
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            shutdown();
        }
    }

    // The SAP system the callbacks come from; it names the server.
    void setSessionInfo(SessionInfo info) {
        this.sessionInfo = info;
    }

    @Override
    protected String processProperty(IniEntry entry) {
        if (entry.matchesName("ConnectionCount")) {
            if (entry.isBare()) {
                return StringUtil.intToString(connectionCount);
            }
            int count = entry.getInt();
            if (count < 1) {
                throw new ServiceException(816, "ConnectionCount must be at least 1.");
            }
            connectionCount = count;
            return "";
        }
        return super.processProperty(entry);
    }

    // Registers at the gateway; awaitResponse waits until SAP can reach the server.
    void start(String programId, String gatewayHost, String gatewayService, JCoRepository repository) throws ConversionException {
        if (!enabled) {
            throw ErrorFactory.create(new ErrorMessage("The callback server for program ID " + programId + " is disabled."));
        }
        shutdown();
        error = null;
        JCoServer s = JCoServerFactory.getServer(serverName(programId));
        s.setProgramID(programId);
        s.setGatewayHost(gatewayHost);
        s.setGatewayService(gatewayService);
        s.setConnectionCount(connectionCount);
        s.setRepository(repository);
        s.setCallHandlerFactory(this);
        s.addServerExceptionListener(this);
        server = s;
        s.start();
    }

    void register(String function, JCoServerFunctionHandler handler) {
        callbacks.put(StringUtil.normalize(function), handler);
    }

    void removeCallback(String function) {
        callbacks.remove(StringUtil.normalize(function));
    }

    // Waits until the server is registered at the gateway (no limit for 0) or has failed; getError() tells
    // which. A server that is still not registered after the time is an error.
    void awaitResponse(long timeoutMs) throws ConversionException {
        long deadline = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
        while (true) {
            JCoServer s = server;
            if (s == null) {
                throw ErrorFactory.create(new ErrorMessage("The callback server is not started."));
            }
            JCoServerState state = s.getState();
            if (state == JCoServerState.ALIVE || state == JCoServerState.DEAD || error != null) {
                return;
            }
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                throw ErrorFactory.create(new ErrorMessage("The callback server did not register at gateway " + s.getGatewayHost()
                        + "/" + s.getGatewayService() + " with program ID " + s.getProgramID() + " within " + timeoutMs / 1000 + " seconds."));
            }
            try {
                Thread.sleep(Math.min(remaining, 20));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ConversionException("The wait for the callback server was interrupted.", e);
            }
        }
    }

    // The last error the server reported, or null.
    Exception getError() {
        return error;
    }

    // Unregisters the server and forgets its callbacks.
    void shutdown() {
        JCoServer s = server;
        server = null;
        if (s != null) {
            s.stop();
        }
        callbacks.clear();
    }

    @Override
    public JCoServerFunctionHandler getCallHandler(JCoServerContext serverCtx, String functionName) {
        return callbacks.get(StringUtil.normalize(functionName));
    }

    @Override
    public void serverExceptionOccurred(JCoServer source, String connectionId, Exception failure) {
        error = failure;
    }

    private String serverName(String programId) {
        if (sessionInfo == null) {
            return programId;
        }
        return programId + "@" + sessionInfo.getHost() + "_" + sessionInfo.getSystemNumber() + "_" + sessionInfo.getClient();
    }
}
