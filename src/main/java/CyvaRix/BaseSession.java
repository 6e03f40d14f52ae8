package CyvaRix;

import java.io.IOException;
import java.net.Socket;

// A client's socket as a session: reads and writes it and counts what it read.
public class BaseSession {
	public static final byte[] EMPTY_PACKET = new byte[0];

	// Who the session runs for, once something authenticates the client.
	public static class Context {
		private User current;

		public User getCurrent() {
			return current;
		}

		public void setCurrent(User user) {
			current = user;
		}
	}

	public interface User {
		void log(String message);

		String getUserName();
	}

	protected final Context sessionContext = new Context();

	protected final Object options;

	protected final Socket socket;

	protected final Object state;

	private int received = 0;

	// A session without a socket of its own.
	public BaseSession(Object options) {
		this(options, null, null);
	}

	public BaseSession(Object options, Socket socket, Object state) {
		this.options = options;
		this.socket = socket;
		this.state = state;
	}

	// TLS is not run over these sockets.
	public boolean isCompressed() {
		return false;
	}

	// Bytes read from the client so far.
	public int getSize() {
		return received;
	}

	public boolean isEnabled() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	// Whether the session runs without a state of its own.
	public boolean hasDefault() {
		return state == null;
	}

	// The client's port.
	public int getType() {
		return socket == null ? 0 : socket.getPort();
	}

	// Reads what the client sent next into the buffer; -1 once it closed.
	public int read(byte[] buffer) throws IOException {
		int n = socket.getInputStream().read(buffer);
		if (n > 0) {
			received += n;
		}
		return n;
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		socket.getOutputStream().write(data, offset, length);
		socket.getOutputStream().flush();
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
