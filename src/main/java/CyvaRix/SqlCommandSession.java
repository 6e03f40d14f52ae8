package CyvaRix;

// The core of SqlStatementWrapper: its settings, answered by name through config.
public class SqlCommandSession extends ComponentCore {
	public SqlCommandSession(Object events, Object owner) {
		super(events, owner);
	}

	public void setAutoConnect(boolean value) {
		set("AutoConnect", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setLocalHost(String value) {
		set("LocalHost", value);
	}

	public void setLocalPort(int value) {
		set("LocalPort", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public String config(String name) {
		return getConfigProperty(name);
	}
}
