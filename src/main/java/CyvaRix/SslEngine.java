package CyvaRix;

import javax.net.ssl.SSLSocket;

// The core of SslConnection: its settings, answered by name through config.
public class SslEngine extends ComponentCore {
	private SSLSocket socket = null;

	public SslEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setActive(boolean value) {
		set("Active", value);
	}

	public void setEol(byte[] value) {
		set("Eol", value);
	}

	public void setLinger(boolean value) {
		set("Linger", value);
	}

	public void setKeepAlive(boolean value) {
		set("KeepAlive", value);
	}

	public void setLocalPort(int value) {
		set("LocalPort", value);
	}

	public void setLocalHost(String value) {
		set("LocalHost", value);
	}

	public void setRemotePort(int value) {
		set("RemotePort", value);
	}

	public void setProtocols(int value) {
		set("Protocols", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	// Flags is a setting of this component, not CryptoConfiguration's crypto flags.
	@Override
	public void setFlags(int value) {
		set("Flags", value);
	}

	// The socket of an open connection; no call of SslConnection opens one.
	public SSLSocket getSocket() {
		return socket;
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
