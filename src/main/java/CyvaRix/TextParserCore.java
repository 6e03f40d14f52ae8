package CyvaRix;

// The core of DelegatingParser: its settings, answered by name through config.
public class TextParserCore extends ComponentCore {
	public TextParserCore(Object events, Object owner) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setText(String value) {
		set("Text", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setPosition(int value) {
		set("Position", value);
	}

	public void setDefaultValue(String value) {
		set("DefaultValue", value);
	}

	public void setDelimiter(String value) {
		set("Delimiter", value);
	}

	public void setEscape(String value) {
		set("Escape", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
