/*
 * Server handler that adds its own configuration properties and, when the server object is a
 * ServerListener, passes header, message, binary, status and array events on to it. Configuration
 * lines either read or set one property. A name it does not know goes to the base handler.
 */
package CyvaRix;

public class As4ServerHandler extends ServerHandlerBase {

	/**
	 * When the server is not a ServerListener, headers, messages and binaries still reach the base
	 * class, while status and array events are dropped.
	 */
	public As4ServerHandler(Object server, Object handler) {
		super("AS4Server", server, handler);
		if (server instanceof ServerListener) {
			this.listener = (ServerListener) server;
		}
	}

	/**
	 * Field initializers run before the constructor body, so the listener assigned in the
	 * constructor is not reset by the null initializer declared further down.
	 */
	private boolean usePrintWriter = true;
	private String responseToFile = "";
	private boolean responseToString = false;
	private String responseHeaders = "";
	private String responseBody = "";
	private String requestFile = "";
	private boolean updateOriginalSoapMessage = false;
	private boolean pendingFlag = false;
	private int responseCode = 0;

	@Override
	protected String applyConfigProperty(ConfigLine cl) throws ServiceException {
		if (cl.matchesName("UsePrintWriter")) {
			// When isFlag() holds, each branch returns the current value as text and changes
			// nothing; otherwise it stores the new value and reaches the empty return at the end.
			if (cl.isFlag()) {
				return "" + usePrintWriter;
			}
			usePrintWriter = cl.asBoolean();
		} else if (cl.matchesName("responseToFile")) {
			if (cl.isFlag()) {
				return "" + responseToFile;
			}
			responseToFile = cl.getRawValue();
		} else if (cl.matchesName("responseToString")) {
			if (cl.isFlag()) {
				return "" + responseToString;
			}
			responseToString = cl.asBoolean();
			// Only turning the option on switches the response mode; setting it to false leaves
			// the mode as it was.
			if (responseToString) {
				setResponseMode(2);
			}
		} else if (cl.matchesName("responseHeaders")) {
			if (cl.isFlag()) {
				return "" + responseHeaders;
			}
			responseHeaders = cl.getRawValue();
		} else if (cl.matchesName("responseBody")) {
			if (cl.isFlag()) {
				return "" + responseBody;
			}
			responseBody = cl.getRawValue();
		} else if (cl.matchesName("RequestFile")) {
			if (cl.isFlag()) {
				return "" + requestFile;
			}
			requestFile = cl.getRawValue();
		} else if (cl.matchesName("updateOriginalSoapMessage")) {
			if (cl.isFlag()) {
				return "" + updateOriginalSoapMessage;
			}
			updateOriginalSoapMessage = cl.asBoolean();
		} else if (cl.matchesName("responseCode")) {
			if (cl.isFlag()) {
				return "" + responseCode;
			}
			responseCode = cl.asInt();
		} else {
			return super.applyConfigProperty(cl);
		}
		// Every successful setter returns an empty string.
		return "";
	}

	@Override
	protected void resetState() {
		// The base state is reset first, then the last request and response texts are cleared.
		super.resetState();
		lastRequest = "";
		lastResponse = "";
	}
	private ServerListener listener = null;

	@Override
	public void setHeader(String hdr, String value) {
		// The base header is set before the listener hears of it, whereas messages and binaries
		// reach the listener before the base class.
		super.setHeader(hdr, value);
		if (listener != null) {
			listener.onHeader(hdr, value);
		}
	}

	@Override
	public void recordMessage(String id, String type, String name, String text) {
		if (listener != null) {
			listener.onMessage(id, type, name, text);
		}
		super.recordMessage(id, type, name, text);
	}

	@Override
	public void recordBinary(String id, String type, String name, byte[] data) {
		if (listener != null) {
			listener.onBinary(id, type, name, data);
		}
		super.recordBinary(id, type, name, data);
	}

	/**
	 * Status and array events go only to the listener and are not passed to the base class.
	 */
	@Override
	public void recordStatus(int sc, String msg) {
		if (listener != null) {
			listener.onStatus(sc, msg);
		}
	}

	@Override
	public void recordArray(String name, String[] values, String label, boolean[] flags) {
		if (listener != null) {
			listener.onArray(name, values, label, flags);
		}
	}

	public void sendMessage(String text) {
		sendText(text);
	}
}
