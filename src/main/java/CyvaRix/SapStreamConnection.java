/*
 * Keeps one streaming state per Connection2 in its attributes and starts a JCo callback server and
 * custom repository on the first stream. It reuses them while queries finish cleanly. acquire
 * claims the single query slot and endQuery frees it. startStream registers the handler and waits.
 * finishQuery removes the callback and, unless the query finished cleanly, tears everything down.
 * A static registry keyed by gateway host, service and program ID rejects a second live state with
 * the same key. close cancels any active call and releases everything.
 */
package CyvaRix;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoCustomRepository;

import java.util.Hashtable;

/**
 * Owns a SAP JCo custom repository and callback server per connection.
 */
class SapStreamConnection implements StreamConnectable {
  private static final String ATTRIBUTE_KEY = "sapjcostream";
  /**
   * Maps host|service|programId to the state using it, across all connections; registerKey adds
   * entries and releaseResources removes them.
   */
  private static final Hashtable<String, SapStreamConnection> connectionRegistry =
      new Hashtable<String, SapStreamConnection>();
  /**
   * Guards setup and teardown of the server, repository and activeCall; queryActive uses the
   * instance monitor instead.
   */
  private final Object lock = new Object();
  private final Logger2 logger;
  private volatile CallbackServer callbackServer;
  private JCoCustomRepository customRepository;
  private String registryKey;
  /**
   * Handler of the running stream; finishQuery leaves it set when cancelling failed.
   */
  private volatile StreamCall activeCall;
  /** Per connection: a connection may execute only one query/stream at a time. */
  private boolean queryActive;
  private volatile boolean closed;

  private SapStreamConnection(Logger2 logger) {
    this.logger = logger;
  }

  protected static SapStreamConnection acquire(Connection2 conn) throws ConversionException {
    // Locking the connection makes lookup and creation of the attribute atomic, so concurrent
    // callers share one state; beginQuery then throws if a query already holds the slot.
    synchronized (conn) {
      SapStreamConnection stream = (SapStreamConnection)conn.getAttributes().get(ATTRIBUTE_KEY);
      if (stream == null) {
        stream = new SapStreamConnection(conn.getLogger());
        conn.getAttributes().put(ATTRIBUTE_KEY, stream);
      }
      stream.beginQuery();
      return stream;
    }
  }

  /**
   * Only checks the callback settings; nothing is stored.
   */
  protected static void configureCallback(FunctionArguments args) throws ConversionException {
    validateCallbackSettings(
        args.getValue("CallBackProgramID"),
        args.getValue("CallBackDestination"));
  }

  private static String resolveHost(SessionInfo info) throws ConversionException {
    String host = info.getGatewayHost();
    // GatewayHost is preferred and Host is the fallback; both blank fails.
    if (StringUtil.isBlank(host)) {
      host = info.getHost();
    }
    if (StringUtil.isBlank(host)) {
      throw ErrorFactory.create(new ErrorMessage("JCo streaming requires GatewayHost when Host is not configured. Use the Gateway Host configured in the callback SM59 destination."));
    }
    return host;
  }

  private static String resolveGatewayService(SessionInfo info) throws ConversionException {
    String service = info.getGatewayService();
    if (!StringUtil.isBlank(service)) {
      return service;
    }

    int systemNumber = info.getSystemNumber();
    if (systemNumber < 0 || systemNumber > 99) {
      throw ErrorFactory.create(new ErrorMessage("SystemNumber must be between 0 and 99 when GatewayService is not configured."));
    }
    // The system number is zero-padded to two digits: 7 gives sapgw07, and 42 gives sapgw42.
    return "sapgw" + (systemNumber < 10 ? "0" : "") + StringUtil.intToString(systemNumber);
  }

  private static void validateCallbackSettings(String programId, String destination) throws ConversionException {
    if (StringUtil.isBlank(StringUtil.normalize(programId))) {
      throw ErrorFactory.create(new ErrorMessage("JCo streaming requires CallBackProgramID."));
    }
    if (StringUtil.isBlank(StringUtil.normalize(destination))) {
      throw ErrorFactory.create(new ErrorMessage("JCo streaming requires CallBackDestination."));
    }
    // BACK is refused in any letter case.
    if (StringUtil.equalsIgnoreCase(StringUtil.normalize(destination), "BACK")) {
      throw ErrorFactory.create(new ErrorMessage("JCo streaming requires a registered-server SM59 CallBackDestination; BACK is not supported."));
    }
  }

  @Override
  public void close() throws Exception {
    // closed is set first so a running startStream or awaitResult sees it; the active call is then
    // cancelled with discard and awaited idle before resources are released.
    closed = true;
    Exception error = cancelCall(activeCall, true, true);
    synchronized (lock) {
      try {
        releaseResources();
        activeCall = null;
      } catch (Exception ex) {
        // A release error is merged with any cancel error, and the result is thrown after the lock
        // is left.
        error = ExceptionMerger.mergeReleaseError(error, ex, logger);
      }
    }
    if (error != null) {
      throw error;
    }
  }

  /** Releases the per-query ownership acquired by beginQuery. */
  protected synchronized void endQuery() {
    queryActive = false;
  }

  protected void startStream(String programId, StreamQuery query, StreamCall handler) throws Exception {
    final CallbackServer server;
    synchronized (lock) {
      if (closed) {
        throw ErrorFactory.create(new ErrorMessage("The SAP streaming connection is closed."));
      }
      // The handler is published before the server exists, so close can cancel it even during
      // setup.
      activeCall = handler;
      // Server and repository are built only when none exist, after a release or on the first
      // stream; a clashing key fails in registerKey before any JCo object is created.
      if (callbackServer == null) {
        SessionInfo info = query.getConnection();
        String gatewayHost = resolveHost(info);
        String gatewayService = resolveGatewayService(info);
        registerKey(gatewayHost, gatewayService, programId);

        customRepository = JCo.createCustomRepository("CDATA_STREAM_CALLBACKS");
        callbackServer = new CallbackServer(null, null);
        callbackServer.setEnabled(true);
        callbackServer.setSessionInfo(info);
        callbackServer.processConfig("ConnectionCount=1");
        callbackServer.start(programId, gatewayHost, gatewayService, customRepository);
      }
      customRepository.addFunctionTemplateToCache(handler.getTemplate());
      callbackServer.register(handler.getTemplate().getName(), handler);
      server = callbackServer;
    }
    // The wait runs outside the lock, so close and finishQuery on other threads are not blocked;
    // the timeout is getSoapTimeout times 1000, for example 30 gives 30000.
    server.awaitResponse(query.getSoapTimeout() * 1000L);
    awaitResult();
  }

  protected void awaitResult() throws Exception {
    Exception error = currentError();
    if (error != null) {
      throw error;
    }
    if (closed) {
      throw ErrorFactory.create(new ErrorMessage("The SAP streaming connection was closed during the query."));
    }
  }

  protected Exception currentError() {
    // A handler failure wins over a server error; each field is read once into a local because
    // other threads may clear it.
    StreamCall handler = activeCall;
    if (handler != null) {
      Exception error = handler.getFailure();
      if (error != null) {
        return error;
      }
    }
    CallbackServer server = callbackServer;
    if (server != null) {
      return server.getError();
    }
    return null;
  }

  protected void finishQuery(boolean completed) throws Exception {
    StreamCall handler = activeCall;
    // The handler is cancelled only when the query did not complete or the state was closed,
    // without discarding; the idle wait runs in every case.
    Exception cancelError = cancelCall(handler, !completed || closed, false);
    Exception error = cancelError;

    synchronized (lock) {
      try {
        if (handler != null && callbackServer != null) {
          callbackServer.removeCallback(handler.getTemplate().getName());
        }
        if (customRepository != null) {
          customRepository.clear();
        }
      } catch (Exception ex) {
        error = ExceptionMerger.mergeReleaseError(error, ex, logger);
      }
      // Server and repository are kept only when the query completed, the state is open and no
      // error occurred; any other outcome releases them and the registry key.
      if (completed && !closed && error == null) {
        // The callback server stays registered for the next query.
      } else {
        try {
          releaseResources();
        } catch (Exception ex) {
          error = ExceptionMerger.mergeReleaseError(error, ex, logger);
        }
      }
      // A failed cancel marks the whole state closed and keeps activeCall, so every later acquire
      // on the connection throws.
      if (cancelError != null) {
        closed = true;
      } else {
        activeCall = null;
      }
    }
    if (error != null) {
      throw error;
    }
  }

  /**
   * Until endQuery runs, every later acquire on this connection throws.
   */
  private synchronized void beginQuery() throws ConversionException {
    if (closed) {
      throw ErrorFactory.create(new ErrorMessage("The SAP streaming connection is closed."));
    }
    if (queryActive) {
      throw ErrorFactory.create(new ErrorMessage("Only one streaming query can be active on a SAP connection."));
    }
    queryActive = true;
  }

  private void registerKey(String gatewayHost, String gatewayService, String programId) throws ConversionException {
    // Example: host gw1, service sapgw00 and program P give gw1|sapgw00|P.
    String key = StringUtil.defaultIfEmpty(gatewayHost, "") + "|" + StringUtil.defaultIfEmpty(gatewayService, "") + "|" + programId;
    synchronized (connectionRegistry) {
      if (connectionRegistry.containsKey(key)) {
        throw ErrorFactory.create(new ErrorMessage("The SAP Gateway Program ID is already in use. Configure a separate callback destination and Program ID for each concurrent connection."));
      }
      connectionRegistry.put(key, this);
      registryKey = key;
    }
  }

  /**
   * force cancels first, passing discard through; the idle wait runs either way, and both failures
   * are merged into the returned exception rather than thrown.
   */
  private Exception cancelCall(StreamCall handler, boolean force, boolean discard) {
    if (handler == null) {
      return null;
    }
    Exception error = null;
    if (force) {
      try {
        handler.cancel(discard);
      } catch (Exception ex) {
        error = ex;
      }
    }
    try {
      handler.awaitIdle(10000);
    } catch (Exception ex) {
      error = ExceptionMerger.mergeReleaseError(error, ex, logger);
    }
    return error;
  }

  /**
   * Each part is nulled once released, so a repeated call skips it; the registry entry is removed
   * only if this state holds a key.
   */
  private void releaseResources() {
    if (callbackServer != null) {
      callbackServer.shutdown();
      callbackServer = null;
    }
    if (customRepository != null) {
      customRepository.clear();
      customRepository = null;
    }
    synchronized (connectionRegistry) {
      if (registryKey != null) {
        connectionRegistry.remove(registryKey);
        registryKey = null;
      }
    }
  }

}
