package CyvaRix;

import java.net.Socket;

/**
 * Connection of a client; forwards its callbacks to the server under the
 * connection's name.
 */
public class ClientConnection
	extends BaseSession
	implements ClientCallbacks, Cloneable {
	private ServerHandle server = null;
	private int flags = 0;

	protected boolean active = false;
	protected String name = null;

	private byte[] emptyPacket = EMPTY_PACKET;

	/**
	 * Initialize a new ClientConnection.
	 */
	ClientConnection(ServerHandle server, Socket sock, Object state, String sessionID) {
		super(null, sock, state);

		this.server = server;
		this.name = sessionID;
	}

	public void log(String msg) {
		if (sessionContext.getCurrent() != null) {
			sessionContext.getCurrent().log(msg);
		}
	}

	public String getRemoteUser() {
		if (sessionContext.getCurrent() != null) {
			return sessionContext.getCurrent().getUserName();
		}
		// With no current session context, the user is reported as "*".
		return "*";
	}

	@Override
	public void setActive(boolean newValue) {
		active = newValue;
	}

	@Override
	public boolean getActive() {
		return active;
	}

	/**
	 * Return the connection name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the flags from the compression state.
	 */
	@Override
	public void updateState() {
		// This is 16 when compressed and 0 otherwise. handlePacket treats any positive value as a
		// pending check on the next packet.
		flags = isCompressed() ? 16 : 0;
	}

	/**
	 * Forwards an error to the server.
	 */
	@Override
	public void sendError(int status, String msg) {
		// Every forward passes the session ID given at construction as the name.
		server.sendError(name, (status), msg);
	}

	/**
	 * Asks the server to close the session of this connection.
	 */
	@Override
	public void closeSession() {
		server.closeSession(name);
	}

	/**
	 * Forwards a packet to the server. While flags are set, a first packet
	 * starting with 20, 0, 0, 12 is dropped.
	 */
	@Override
	public void handlePacket(byte[] packet, boolean queue) {
		final int operation = 20;
		final int mode = 12;

		// The check runs once. Flags is cleared whether or not the packet matches, so only the
		// first packet after updateState can be dropped. While flags is set, the packet must hold
		// at least four bytes.
		if (flags > 0) {
			if ((packet[0] == operation) && (packet[1] == 0) && (packet[2] == 0) && (packet[3] == mode)) {
				flags = 0;
				return;
			}
			flags = 0;
		}

		server.handlePacket(name, packet, queue);
	}

	/**
	 * Forwards a warning to the server.
	 */
	@Override
	public void sendWarning(int status, String message) {
		server.sendWarning(name, (status), message);
	}

	/**
	 * Forwards a notice to the server.
	 */
	@Override
	public void sendNotice(int code, String message) {
		server.sendNotice(name, (code), message);
	}

	/**
	 * Forwards a blob to the server.
	 */
	@Override
	public void sendBlob(byte[] data, String contentType, String schema, String table, boolean[] metadata) {
		server.sendBlob(name, data, contentType, schema, table, metadata);
	}

	@Override
	public void sendQuery(String query) {
		server.sendQuery(name, query);
	}

	/**
	 * Forwards a named blob to the server; the blob name is not passed on.
	 */
	@Override
	public void sendBlobWithName(String blobName, byte[] data, String contentType, String schema, String table, boolean[] metadata) {
		server.sendBlob(name, data, contentType, schema, table, metadata);
	}

	/**
	 * Forwards a schema query to the server; the type is not passed on.
	 */
	@Override
	public void sendSchemaQuery(String type, String parameters) {
		server.sendQuery(name, parameters);
	}

	/**
	 * Forwards column info to the server; the operation is not passed on.
	 */
	@Override
	public void sendColumnInfo(String operation, String entityName, String source, int[] values, String[] lengthsA, String[] lengthsB, String[] lengthsC) {
		server.sendColumnInfo(name, entityName, source, values, lengthsA, lengthsB, lengthsC);
	}

	/**
	 * Cloning is not supported.
	 */
	@Override
	public Object clone() {
		throw new ServiceException(702, "Clone is not supported by Connection.");
	}
}
