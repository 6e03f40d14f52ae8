package CyvaRix;

// The core of XmlWriterAdapter2: its settings, answered by name through config.
public class DocumentWriter extends ComponentCore {
	public DocumentWriter(Object events, Object owner) {
		super(events, owner);
	}

	public void setAutoFlush(boolean value) {
		set("AutoFlush", value);
	}

	public void setIndent(int value) {
		set("Indent", value);
	}

	public void setLineSeparator(String value) {
		set("LineSeparator", value);
	}

	public void setMaxDepth(int value) {
		set("MaxDepth", value);
	}

	public void setOptions(int value) {
		set("Options", value);
	}

	public void setPrefix(String value) {
		set("Prefix", value);
	}

	public void setValidating(boolean value) {
		set("Validating", value);
	}

	public void setNamespace(String value) {
		set("Namespace", value);
	}

	public void setLanguage(String value) {
		set("Language", value);
	}

	public void setCodePage(int value) {
		set("CodePage", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public String config(String name) {
		return getConfigProperty(name);
	}
}
