package CyvaRix;

// The core of XmlEventForwarder: its settings, answered by name through config.
public class ParserCore extends ComponentCore {
	public ParserCore(Object events, Object owner) {
		super(events, owner);
	}

	public void setNamespaceAware(boolean value) {
		set("NamespaceAware", value);
	}

	public void setBufferSize(int value) {
		set("BufferSize", value);
	}

	public void setBaseUri(String value) {
		set("BaseUri", value);
	}

	public void setValidating(boolean value) {
		set("Validating", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	// Flags is a setting of this component, not CryptoConfiguration's crypto flags.
	@Override
	public void setFlags(int value) {
		set("Flags", value);
	}

	public String config(String text) {
		return getConfigProperty(text);
	}
}
