package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

// The MySQL remoting server: listens on 127.0.0.1 and serves each client socket on its own thread with a
// GuardedExecutor, each client over a driver connection of its own. It is the sockets' transport, checks the
// user a client logs in as and writes the log.
public class MysqlProtocol implements RemoteProtocol, Transport, ServerTransport, SessionHost, ProtocolListener {
    static final String SERVER_VERSION = "5.7.99-CyvaRix-SAP";

    private ProtocolSettings settings = new ProtocolSettings();
    private ServerSocket serverSocket;
    private ServerCatalog catalog;
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<String, Socket> sockets = new ConcurrentHashMap<>();
    private final Map<String, ServerSession> sessions = new ConcurrentHashMap<>();
    private final ThreadLocal<DbConnection> sessionConnection = new ThreadLocal<>();

    public void configure(ProtocolSettings settings) {
        this.settings = settings;
    }

    public void initialize() throws ConversionException {
        try {
            serverSocket = new ServerSocket();
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.port));
        } catch (IOException e) {
            throw new ConversionException("The port " + settings.port + " can't be listened on: " + e.getMessage(), e);
        }
    }

    @Override
    public void open(String connectionString, ConnectionFactory factory) throws ConversionException {
        try {
            catalog = new ServerCatalog(perSession(connectionString, factory), settings.user);
        } catch (Exception e) {
            throw new ConversionException("The driver connection failed: " + StringUtil.describeError(e), e);
        }
        Thread accept = new Thread(this::accept, "mysql-remoting");
        accept.setDaemon(true);
        accept.start();
        log(1, "0", "Listening on " + serverSocket.getLocalSocketAddress() + ".");
    }

    // The driver connection of the session served on the calling thread (each client has its thread), opened
    // at its first use and closed when the client goes.
    private DbConnection perSession(String connectionString, ConnectionFactory factory) {
        return (DbConnection) Proxy.newProxyInstance(DbConnection.class.getClassLoader(),
                new Class<?>[] { DbConnection.class }, (proxy, method, args) -> {
                    DbConnection connection = sessionConnection.get();
                    if (connection == null) {
                        connection = factory.connect(Thread.currentThread().getName(), "MySql Remoting JDBC",
                                connectionString, String.valueOf(settings.logLevel));
                        connection.connect();
                        sessionConnection.set(connection);
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
        for (String id : sockets.keySet()) {
            disconnect(id);
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                String id = String.valueOf(lastId.incrementAndGet());
                sockets.put(id, socket);
                Thread thread = new Thread(() -> serve(id, socket), "mysql-remoting-" + id);
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log(0, "0", ErrorText.of(e));
                }
            }
        }
    }

    // The greeting, then each chunk read, until the client or the server ends the connection.
    private void serve(String id, Socket socket) {
        log(1, id, "Connected from " + getClientInfo(id) + ".");
        try (InputStream in = socket.getInputStream()) {
            ServerContext context = new ServerContext();
            context.randomSource = new SecureRandom();
            context.serverVersion = SERVER_VERSION;
            context.catalog = catalog;
            context.authenticator = this;
            context.settings = settings;
            GuardedExecutor executor = new GuardedExecutor(this, id, this, null);
            executor.initContext(context);
            executor.sendAuthRequest();
            byte[] buffer = new byte[65536];
            int read;
            while (isConnected(id) && (read = in.read(buffer)) > 0) {
                executor.processPacket(Arrays.copyOf(buffer, read), 0, read);
            }
        } catch (IOException e) {
            if (isConnected(id)) {
                log(0, id, ErrorText.of(e));
            }
        } finally {
            disconnect(id);
            closeSessionConnection(id);
            log(1, id, "Disconnected.");
        }
    }

    private void closeSessionConnection(String id) {
        DbConnection connection = sessionConnection.get();
        sessionConnection.remove();
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            log(0, id, ErrorText.of(e));
        }
    }

    // The client must log in as the server's user.
    public void authenticate(String connectionId, String plugin, String user) throws Exception {
        if (settings.user == null || !settings.user.equals(user)) {
            throw new ConversionException(Messages.format("Access denied for user '{0}'@'{1}' ({2})", user,
                    getClientInfo(connectionId), plugin));
        }
    }

    @Override
    public void send(String connectionId, byte[] data, int offset, int length) {
        Socket socket = sockets.get(connectionId);
        if (socket == null) {
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write(data, offset, length);
                out.flush();
            }
        } catch (IOException e) {
            log(0, connectionId, ErrorText.of(e));
            disconnect(connectionId);
        }
    }

    @Override
    public void traceReceived(String connectionId, byte[] data, int offset, int length) {
        log(3, connectionId, "Received " + length + " bytes.");
    }

    @Override
    public boolean isConnected(String connectionId) {
        Socket socket = sockets.get(connectionId);
        return socket != null && !socket.isClosed();
    }

    @Override
    public void disconnect(String connectionId) {
        sessions.remove(connectionId);
        Socket socket = sockets.remove(connectionId);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            log(0, connectionId, ErrorText.of(e));
        }
    }

    @Override
    public Object getClientInfo(Object connectionId) {
        Socket socket = sockets.get(String.valueOf(connectionId));
        return socket == null ? "" : socket.getInetAddress().getHostAddress();
    }

    @Override
    public void attach(String connectionId, ServerSession session) {
        sessions.put(connectionId, session);
    }

    @Override
    public ProtocolSettings getServerConfig() {
        return settings;
    }

    @Override
    public Object getSessionManager() {
        return catalog;
    }

    @Override
    public void log(int level, String connectionId, String text) {
        if (level <= settings.logLevel) {
            System.err.println("[" + connectionId + "] " + text);
        }
    }
}
