package CyvaRix;

// The core of MessageRelay: its settings, answered by name through config.
public class MessageFormatEngine extends ComponentCore {
	public MessageFormatEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setVerbose(boolean value) {
		set("Verbose", value);
	}

	public void setTerminator(String value) {
		set("Terminator", value);
	}

	public void setHeapSize(int value) {
		set("HeapSize", value);
	}

	public void setSplitCharacters(String value) {
		set("SplitCharacters", value);
	}

	public void setIndexCharacters(String value) {
		set("IndexCharacters", value);
	}

	public void setIndexValueSeparator(String value) {
		set("IndexValueSeparator", value);
	}

	public void setTokenBufferSize(int value) {
		set("TokenBufferSize", value);
	}

	public void setEscapeCharacter(String value) {
		set("EscapeCharacter", value);
	}

	public void setCaseSensitive(boolean value) {
		set("CaseSensitive", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
