package CyvaRix;

// The settings the AS2 and GISB senders' cores share.
public class EdiSender extends ComponentCore {
	public EdiSender(Object events, Object owner) {
		super(events, owner);
	}

	public void setConnected(boolean value) {
		set("Connected", value);
	}

	public void setSenderId(String value) {
		set("SenderId", value);
	}

	public void setReceiverId(String value) {
		set("ReceiverId", value);
	}

	public void setLogDirectory(String value) {
		set("LogDirectory", value);
	}

	public void setReceiptOptions(String value) {
		set("ReceiptOptions", value);
	}

	public void setReceiptUrl(String value) {
		set("ReceiptUrl", value);
	}

	public void setProxyType(int value) {
		set("ProxyType", value);
	}

	public void setUrl(String value) {
		set("Url", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void setLocalHost(String value) {
		set("LocalHost", value);
	}

	public void setKeepAlive(boolean value) {
		set("KeepAlive", value);
	}
}
