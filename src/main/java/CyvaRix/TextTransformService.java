package CyvaRix;

// The core of TextTransformAdapter: its settings, answered by name through config.
public class TextTransformService extends ComponentCore {
	public TextTransformService(Object events, Object owner) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setBytes(byte[] value) {
		set("Bytes", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setName(String value) {
		set("Name", value);
	}

	public void setText(String value) {
		set("Text", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
