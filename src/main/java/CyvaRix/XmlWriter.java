package CyvaRix;

// The core of XmlWriterAdapter: its settings, answered by name through config.
public class XmlWriter extends ComponentCore {
	public XmlWriter(Object events, Object owner) {
		super(events, owner);
	}

	public void setValidate(boolean value) {
		set("Validate", value);
	}

	public void setVersion(String value) {
		set("Version", value);
	}

	public void setOutputFile(String value) {
		set("OutputFile", value);
	}

	public void setOverwrite(boolean value) {
		set("Overwrite", value);
	}

	public void setDocType(String value) {
		set("DocType", value);
	}

	public void setRootPrefix(String value) {
		set("RootPrefix", value);
	}

	public void setOutputData(byte[] value) {
		set("OutputData", value);
	}

	public void setLineBreak(String value) {
		set("LineBreak", value);
	}

	public void setIndent(int value) {
		set("Indent", value);
	}

	public void setLogLevel(int value) {
		set("LogLevel", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void setPrefix(String value) {
		set("Prefix", value);
	}

	public String config(String name) {
		return getConfigProperty(name);
	}
}
