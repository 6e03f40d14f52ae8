package CyvaRix;

// The core of DelegatingHandler: its settings, answered by name through config.
public class ConfigEntryWriter extends ComponentCore {
	public ConfigEntryWriter(Object events, Object owner) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setLevel(int value) {
		set("Level", value);
	}

	public void setName(String value) {
		set("Name", value);
	}

	public void setNumber(int value) {
		set("Number", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}
}
