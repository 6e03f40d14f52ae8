package CyvaRix;

import javax.net.ssl.SSLSocket;

/**
 * Provides access to establishing SSL connections.
*/
 public class SslConnection implements SslEvents {
	private SslEngine connection = null;
	private SslListener listener = null;
	/**
	 *  Default constructor
	 */
	public SslConnection() {
		this(null);
	}
	/**
	 *  Constructor initializes listener
	    @param listener the listener to use
	 */
	public SslConnection(SslListener listener) {
		this(listener, null);
	}
	/**
	 *  Constructor initializes object and listener
	    @param listener the listener to use
	    @param holder the holder
	 */
	public SslConnection(SslListener listener, Object holder) {
		this.listener = listener;
		try {
			this.connection = new SslEngine(this, holder != null ? holder : this);
			this.connection.configuring = true;
			this.connection.setActive(false);
			byte[] eol = new byte[0];
			this.connection.setEol(eol);
			boolean linger = false;
			this.connection.setLinger(linger);
			boolean keepAlive = true;
			this.connection.setKeepAlive(keepAlive);
			this.connection.setLocalPort(0);
			String localHost = "";
			this.connection.setLocalHost(localHost);
			this.connection.setRemotePort(0);
			this.connection.setFlags(0);
			int protocols = 3;
			this.connection.setProtocols(protocols);
			int timeout = 60;
			this.connection.setTimeout(timeout);
		} catch (ServiceException e) {
		}

		this.connection.configuring = false;
	}
	/**
	 *  Sends a string to current connection
	    @param text the text to send
	 */
	public void sendString(String text) {
		try {
			this.connection.setCertificate(new ColumnDefinition(text));
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Sends a request to the current connection
	 *  @param code the int to send
	 *  @param first the data to send
	 *  @param second the data to send
	 *  @param third the data to send
	 */
	public void sendRequest(int code, String first, String second, String third) {
		try {
			this.connection.setCertificate(new ColumnDefinition(code, first, second, third));
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Sets flags for the current connection
	    @param flags the flags to set
	 */
	public void setFlags(int flags) {
		try {
			this.connection.setFlags(flags);
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Gets the current sslsocket (javax.net.ssl)
	 */
	public SSLSocket getSocket() {
		return this.connection.getSocket();
	}
	/**
	 *  Reads ("Name") or changes ("Name=value") a setting
	    @param option "Name" or "Name=value"
	 */
	public String config(String option) {
		try {
			return this.connection.config(option);
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}

	@Override
	public void onConnected(int code, String description) {
		if (this.listener != null) {
			this.listener.onConnected(code, description);
		}

	}

	@Override
	public void onConnectionStatus(String event, int code, String description) {
		if (this.listener != null) {
			this.listener.onConnectionStatus(event, code, description);
		}

	}

	@Override
	public void onDataIn(byte[] data, boolean endOfLine) {
		if (this.listener != null) {
			this.listener.onDataIn(data, endOfLine);
		}

	}

	@Override
	public void onDisconnected(int code, String description) {
		if (this.listener != null) {
			this.listener.onDisconnected(code, description);
		}

	}

	@Override
	public void onError(int code, String description) {
		if (this.listener != null) {
			this.listener.onError(code, description);
		}

	}

	@Override
	public void onReadyToSend() {
		if (this.listener != null) {
			this.listener.onReadyToSend();
		}

	}

	@Override
	public void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		if (this.listener != null) {
			this.listener.onServerAuthentication(certificate, subject, issuer, status, accept);
		}

	}

	@Override
	public void onSslStatus(String message) {
		if (this.listener != null) {
			this.listener.onSslStatus(message);
		}

	}
}
