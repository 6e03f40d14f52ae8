package CyvaRix;

import javax.net.ssl.SSLSocket;

/**
 * Provides access to establishing SSL connections.
*/
 public class SslConnection implements SslEvents {
	/**
	 * Created once in the constructor. Every public member goes through this engine.
	 */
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
			// If no holder is given, the engine gets this object as its holder.
			this.connection = new SslEngine(this, holder != null ? holder : this);
			// The defaults below are applied while configuring is true. It is cleared after the
			// block whether or not a setter threw.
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
	 *  Sets the certificate from its encoding (DER, PEM or base64 text) or a file holding one
	    @param encoded the certificate text, or the path of its file
	 */
	public void setCertificate(String encoded) {
		try {
			this.connection.setCertificate(new ColumnDefinition(encoded));
		} catch (ServiceException e) {
			// ServiceException is wrapped unchecked so the public methods declare no checked
			// exceptions.
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Sets the certificate from a store
	 *  @param storeType the store type (2 PFX file, 3 PFX blob, 4 JKS file, 5 JKS blob)
	 *  @param store the store's file, or its base64 blob
	 *  @param password the store's password
	 *  @param subject the certificate's subject, or "*" for the first
	 */
	public void setCertificate(int storeType, String store, String password, String subject) {
		try {
			this.connection.setCertificate(new ColumnDefinition(storeType, store, password, subject));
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
		// Returns the engine's socket as is, with no wrapping or copy.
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
		// Events are forwarded only when a listener was given. Otherwise they are dropped.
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
			// The same accept array is passed on, so anything the listener writes into it is seen
			// by the caller.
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
