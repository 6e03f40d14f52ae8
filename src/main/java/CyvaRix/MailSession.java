package CyvaRix;

// The core of EventForwarder: its settings, answered by name through config.
public class MailSession extends ComponentCore {
	public MailSession(Object events, Object owner) {
		super(events, owner);
	}

	public void setActive(boolean value) {
		set("Active", value);
	}

	public void setAuthMode(int value) {
		set("AuthMode", value);
	}

	public void setIncludeHeaders(boolean value) {
		set("IncludeHeaders", value);
	}

	public void setServer(String value) {
		set("Server", value);
	}

	public void setMailbox(String value) {
		set("Mailbox", value);
	}

	public void setUser(String value) {
		set("User", value);
	}

	public void setPassword(String value) {
		set("Password", value);
	}

	public void setReadOnly(boolean value) {
		set("ReadOnly", value);
	}

	public void setLocalHost(String value) {
		set("LocalHost", value);
	}

	public void setHashAlgorithm(String value) {
		set("HashAlgorithm", value);
	}

	public void setCertificateStore(String value) {
		set("CertificateStore", value);
	}

	public void setSslMode(int value) {
		set("SslMode", value);
	}

	public void setMaxRetries(int value) {
		set("MaxRetries", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void setSearchCriteria(String value) {
		set("SearchCriteria", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
