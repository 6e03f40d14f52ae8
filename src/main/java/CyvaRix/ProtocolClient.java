package CyvaRix;

// The core of ClientEventForwarder: its settings, answered by name through config.
public class ProtocolClient extends ComponentCore {
	public ProtocolClient(Object events, Object owner) {
		super(events, owner);
	}

	public void setAutoConnect(boolean value) {
		set("AutoConnect", value);
	}

	public void setUser(String value) {
		set("User", value);
	}

	public void setPassword(String value) {
		set("Password", value);
	}

	public void setVerbose(boolean value) {
		set("Verbose", value);
	}

	public void setKeepAlive(boolean value) {
		set("KeepAlive", value);
	}

	public void setHost(String value) {
		set("Host", value);
	}

	public void setAccount(String value) {
		set("Account", value);
	}

	public void setCharset(String value) {
		set("Charset", value);
	}

	public void setPort(int value) {
		set("Port", value);
	}

	public void setRetries(int value) {
		set("Retries", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void setCommand(String value) {
		set("Command", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
