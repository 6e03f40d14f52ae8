package CyvaRix;

// The core of CallbackAdapter: its settings, answered by name through config.
public class ServiceComponent extends ComponentCore {
	public ServiceComponent(Object events, Object owner) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setStart(int value) {
		set("Start", value);
	}

	public void setFormat(int value) {
		set("Format", value);
	}

	public void setStrict(boolean value) {
		set("Strict", value);
	}

	public void setLevel(int value) {
		set("Level", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
