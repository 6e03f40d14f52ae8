package CyvaRix;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

// The core of a server-side handler (As4ServerHandler): the last request and response, the response's
// headers, and sendText, which makes a text the response (mode 2: kept as a string only).
public class ServerHandlerBase extends ComponentCore {
	protected final String componentName;

	protected String lastRequest = "";

	protected String lastResponse = "";

	protected int responseMode = 0;

	protected final Map<String, String> responseHeaders = new LinkedHashMap<>();

	public ServerHandlerBase(String componentName, Object events, Object owner) {
		super(events, owner);
		this.componentName = componentName;
	}

	public void setResponseMode(int mode) {
		responseMode = mode;
	}

	protected void resetState() {
		responseHeaders.clear();
		responseMode = 0;
	}

	public void setHeader(String name, String value) {
		responseHeaders.put(name, value);
	}

	// Hooks for what the request holds; As4ServerHandler hands them to its listener.
	public void recordMessage(String id, String type, String name, String text) {
	}

	public void recordBinary(String id, String type, String name, byte[] data) {
	}

	public void recordStatus(int code, String message) {
	}

	public void recordArray(String name, String[] values, String label, boolean[] flags) {
	}

	public void sendText(String text) {
		lastResponse = text == null ? "" : text;
		setHeader("Content-Length", String.valueOf(lastResponse.getBytes(Charset.forName(getEncoding())).length));
	}
}
