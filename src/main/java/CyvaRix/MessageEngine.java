package CyvaRix;

// The core of MessageForwarder: its settings, answered by name through config.
public class MessageEngine extends ComponentCore {
	public MessageEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setActive(boolean value) {
		set("Active", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
