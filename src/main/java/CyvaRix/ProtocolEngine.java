package CyvaRix;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// The core of ProtocolAdapter: a TCP server on LocalHost (127.0.0.1) and LocalPort (0: any free port, read back
// once started). Each client is a ClientConnection under its key; what it sends, its end and its errors reach
// the adapter's events under that key.
public class ProtocolEngine extends ComponentCore implements ServerHandle {
	private final Map<String, ClientConnection> connections = Collections.synchronizedMap(new LinkedHashMap<>());

	private ServerSocket server = null;

	private int lastKey = 0;

	public ProtocolEngine(Object events, Object owner) {
		super(events, owner);
		set("LocalHost", "127.0.0.1");
		set("LocalPort", 0);
	}

	private ProtocolEvents events() {
		return (ProtocolEvents) events;
	}

	public void setActive(boolean value) {
		set("Active", value);
	}

	public void setInitialData(byte[] value) {
		set("InitialData", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void setBufferSize(int value) {
		set("BufferSize", value);
	}

	public void setKeepAlive(boolean value) {
		set("KeepAlive", value);
	}

	public void setLinger(int value) {
		set("Linger", value);
	}

	public void setOption(boolean value) {
		set("Option", value);
	}

	public void setReuseAddress(boolean value) {
		set("ReuseAddress", value);
	}

	public void setBatchSize(int value) {
		set("BatchSize", value);
	}

	public void setAutoFlush(boolean value) {
		set("AutoFlush", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setLevel(int value) {
		set("Level", value);
	}

	public void setLabel(String value) {
		label = value;
	}

	public Map<String, ClientConnection> getConnections() {
		return connections;
	}

	public int getCount() {
		return connections.size();
	}

	public String config(String text) {
		return getConfigProperty(text);
	}

	public synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = new ServerSocket();
			server.setReuseAddress(getBoolean("ReuseAddress"));
			server.bind(new InetSocketAddress(InetAddress.getByName(getString("LocalHost")), getInt("LocalPort")));
		} catch (IOException e) {
			server = null;
			throw new ServiceException(e);
		}
		set("LocalPort", server.getLocalPort());
		set("Active", true);
		final ServerSocket listening = server;
		newThread(() -> accept(listening)).start();
	}

	private void accept(ServerSocket listening) {
		while (!listening.isClosed()) {
			try {
				Socket socket = listening.accept();
				boolean[] accept = {true};
				events().onConnectionRequest(socket.getInetAddress().getHostAddress(), socket.getPort(), accept);
				if (!accept[0]) {
					socket.close();
					continue;
				}
				socket.setKeepAlive(getBoolean("KeepAlive"));
				socket.setSoTimeout(getInt("Timeout") * 1000);
				if (getInt("Linger") > 0) {
					socket.setSoLinger(true, getInt("Linger"));
				}
				String key;
				synchronized (this) {
					key = String.valueOf(++lastKey);
				}
				ClientConnection connection = new ClientConnection(this, socket, null, key);
				connection.setActive(true);
				connection.updateState();
				connections.put(key, connection);
				connection.sendNotice(0, "Connected");
				newThread(() -> read(connection)).start();
			} catch (IOException e) {
				if (!listening.isClosed()) {
					events().onError("", 700, e.getMessage());
				}
			}
		}
	}

	private void read(ClientConnection connection) {
		byte[] buffer = new byte[Math.max(getInt("BufferSize"), 1)];
		try {
			int n;
			while ((n = connection.read(buffer)) > 0) {
				connection.handlePacket(Arrays.copyOf(buffer, n), false);
			}
		} catch (IOException e) {
			if (connection.getActive()) {
				connection.sendError(700, e.getMessage());
			}
		}
		connection.closeSession();
	}

	public void writeBytes(String key, byte[] data, int start, int length) {
		ClientConnection connection = connections.get(key);
		if (connection == null) {
			throw new ServiceException(202, "Unknown connection \"" + key + "\".");
		}
		try {
			connection.write(data, start, length);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	// Stops listening and closes every connection.
	public synchronized void finish() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// closed already
			}
			server = null;
		}
		for (Object key : connections.keySet().toArray()) {
			closeSession((String) key);
		}
		set("Active", false);
	}

	public void reset() {
		finish();
	}

	@Override
	public void closeSession(String key) {
		ClientConnection connection = connections.remove(key);
		if (connection != null) {
			connection.setActive(false);
			connection.close();
			events().onDisconnected(key, 0, "Disconnected");
		}
	}

	@Override
	public void sendError(String key, int status, String message) {
		events().onError(key, status, message);
	}

	@Override
	public void sendWarning(String key, int status, String message) {
		events().onStatusMessage(key, message);
	}

	@Override
	public void sendNotice(String key, int code, String message) {
		events().onConnected(key, code, message);
	}

	@Override
	public void handlePacket(String key, byte[] packet, boolean queue) {
		events().onDataIn(key, packet, queue);
	}

	@Override
	public void sendBlob(String key, byte[] data, String contentType, String schema, String table, boolean[] metadata) {
		events().onServerAuthentication(key, data, contentType, schema, table, metadata);
	}

	@Override
	public void sendQuery(String key, String query) {
		events().onStatusMessage(key, query);
	}

	@Override
	public void sendColumnInfo(String key, String entityName, String source, int[] values, String[] lengthsA, String[] lengthsB, String[] lengthsC) {
		events().onListReceived(key, entityName, source, values, lengthsA, lengthsB, lengthsC);
	}
}
