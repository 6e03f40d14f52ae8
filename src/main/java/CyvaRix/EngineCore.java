package CyvaRix;

// The core of EngineAdapter: its settings, answered by name through config.
public class EngineCore extends ComponentCore {
	public EngineCore(Object events, Object owner) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setRequestText(String value) {
		set("RequestText", value);
	}

	public void setRequestBytes(byte[] value) {
		set("RequestBytes", value);
	}

	public void setResponseText(String value) {
		set("ResponseText", value);
	}

	public void setContentType(String value) {
		set("ContentType", value);
	}

	public void setStatusText(String value) {
		set("StatusText", value);
	}

	public void setResponseBytes(byte[] value) {
		set("ResponseBytes", value);
	}

	public void setHeaders(String value) {
		set("Headers", value);
	}
}
