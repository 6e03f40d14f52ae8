package CyvaRix;

// The core of LogListenerWrapper: its settings, answered by name through config.
public class LogWriter extends ComponentCore {
	public LogWriter(Object events, Object owner) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setHeaderBytes(byte[] value) {
		set("HeaderBytes", value);
	}

	public void setDataBytes(byte[] value) {
		set("DataBytes", value);
	}

	public void setText(String value) {
		set("Text", value);
	}

	public void setTrailerBytes(byte[] value) {
		set("TrailerBytes", value);
	}

	public void setAppend(boolean value) {
		set("Append", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
