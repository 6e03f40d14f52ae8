package CyvaRix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// The HTTP core of the AS4 client (As4ClientWrapper): the message settings, and the reading of a response:
// its status line and headers, then the ebMS signal in the SOAP envelope (plain, or the root part of a
// multipart/related body). A receipt is reported through fireInfo; an eb:Error is reported through fireError
// and raised as a ServiceException with the number of its code (EBMS:0004 gives 4).
public abstract class ClientComponent extends ComponentCore {
	private static final String EBMS = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";

	protected final String componentName;

	protected ConnectionHandle connectionHandle = null;

	protected InputStream responseStream = null;

	protected final Map<String, String> responseHeaderFields = new LinkedHashMap<>();

	protected String responseStatusLine = "";

	protected int responseStatus = 0;

	protected String responseStatusText = "";

	private int authScheme = 0;

	private String user = "";

	private String password = "";

	public ClientComponent(String componentName, Object events, Object owner) {
		super(events, owner);
		this.componentName = componentName;
	}

	public void setIncoming(boolean value) {
		set("Incoming", value);
	}

	public void setAgreementRef(String value) {
		set("AgreementRef", value);
	}

	public void setConversationId(String value) {
		set("ConversationId", value);
	}

	public void setCompressionType(int value) {
		set("CompressionType", value);
	}

	public void setEncryptionCertificate(String value) {
		set("EncryptionCertificate", value);
	}

	public void setEncryptionAlgorithm(String value) {
		set("EncryptionAlgorithm", value);
	}

	public void setFromParty(String value) {
		set("FromParty", value);
	}

	public void setFromRole(String value) {
		set("FromRole", value);
	}

	public void setMessageId(String value) {
		set("MessageId", value);
	}

	public void setMessageType(int value) {
		set("MessageType", value);
	}

	public void setProfile(int value) {
		set("Profile", value);
	}

	public void setRefToMessageId(String value) {
		set("RefToMessageId", value);
	}

	public void setService(String value) {
		set("Service", value);
	}

	public void setAction(String value) {
		set("Action", value);
	}

	public void setServiceType(String value) {
		set("ServiceType", value);
	}

	public void setDigestAlgorithm(String value) {
		set("DigestAlgorithm", value);
	}

	public void setReceiptMode(int value) {
		set("ReceiptMode", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void setToParty(String value) {
		set("ToParty", value);
	}

	public void setTokenType(int value) {
		set("TokenType", value);
	}

	public void setToRole(String value) {
		set("ToRole", value);
	}

	public void setSigningCertificate(String value) {
		set("SigningCertificate", value);
	}

	public int getAuthScheme() {
		return authScheme;
	}

	public void setAuthScheme(int authScheme) {
		this.authScheme = authScheme;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String config(String text) {
		return getConfigProperty(text);
	}

	@Override
	protected final String applyConfigProperty(ConfigLine line) throws ServiceException {
		return configure(line);
	}

	protected String configure(ConfigLine line) throws ServiceException {
		return super.applyConfigProperty(line);
	}

	// Sending is no job of the files: a connection records where it would go.
	protected ConnectionHandle openConnection(ConnectionTarget target, ConnectionOptions options, int timeout, int flags) {
		return new ConnectionHandle(target, options, timeout, flags);
	}

	protected void beforeRequest() {
		resetResponse();
		responseHeaderFields.clear();
	}

	protected void afterRequest() {
		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (IOException e) {
				// closed already
			}
			responseStream = null;
		}
	}

	protected void resetResponse() {
		responseStatus = 0;
		responseStatusText = "";
	}

	// One header line, without its line end; empty at the blank line (or the end).
	protected String readHeaderLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			line.append((char) c);
		}
		int n = line.length();
		return n > 0 && line.charAt(n - 1) == '\r' ? line.substring(0, n - 1) : line.toString();
	}

	// The status line (HTTP/1.1 200 OK) and the "Name: value" lines, each header fired.
	protected void applyResponseHeaders(String headers) {
		responseHeaderFields.clear();
		responseStatusLine = "";
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (line.startsWith("HTTP/")) {
				responseStatusLine = line;
			} else if (colon > 0) {
				fireHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
	}

	protected void readResponseStatus() {
		String[] status = (responseStatusLine.isEmpty() ? "HTTP/1.1 200 OK" : responseStatusLine).split(" ", 3);
		try {
			responseStatus = Integer.parseInt(status[1]);
		} catch (RuntimeException e) {
			throw new ServiceException(202, "Invalid HTTP status line: " + responseStatusLine);
		}
		responseStatusText = status.length > 2 ? status[2] : "";
	}

	protected byte[] getResponseData() {
		try {
			return responseStream == null ? emptyBytes : responseStream.readAllBytes();
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	protected void processResponse(byte[] data) {
		byte[] soap = data;
		String contentType = responseHeaderFields.getOrDefault("content-type", "");
		int b = contentType.toLowerCase().indexOf("boundary=");
		if (contentType.toLowerCase().startsWith("multipart/") && b >= 0) {
			soap = null;
			for (byte[][] part : parts(data, contentType.substring(b + 9).split(";")[0].replace("\"", "").trim())) {
				String head = new String(part[0], StandardCharsets.ISO_8859_1);
				if (soap == null && head.toLowerCase().contains("xml")) {
					soap = part[1];
				} else {
					fireBinaryInfo(header(head, "Content-ID"), header(head, "Content-Type"), componentName, part[1]);
				}
			}
		}
		if (soap == null || soap.length == 0) {
			if (responseStatus >= 400) {
				throw new ServiceException(responseStatus, "HTTP " + responseStatus + " " + responseStatusText);
			}
			return;
		}
		Document envelope;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			factory.setNamespaceAware(true);
			envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(soap));
		} catch (Exception e) {
			throw new ServiceException(202, "The response is no SOAP message: " + e.getMessage());
		}
		NodeList signals = envelope.getElementsByTagNameNS(EBMS, "SignalMessage");
		for (int i = 0; i < signals.getLength(); i++) {
			Element signal = (Element) signals.item(i);
			String kind = signal.getElementsByTagNameNS(EBMS, "Receipt").getLength() > 0 ? "Receipt" : "Error";
			fireInfo(text(signal, "MessageId"), text(signal, "RefToMessageId"), text(signal, "Timestamp"), kind);
		}
		NodeList errors = envelope.getElementsByTagNameNS(EBMS, "Error");
		ServiceException raised = null;
		for (int i = 0; i < errors.getLength(); i++) {
			Element error = (Element) errors.item(i);
			String code = error.getAttribute("errorCode");
			String message = code + " " + error.getAttribute("shortDescription") + ": " + text(error, "Description");
			int number = code.replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(code.replaceAll("\\D", ""));
			fireError(number, message);
			if (raised == null && !"warning".equalsIgnoreCase(error.getAttribute("severity"))) {
				raised = new ServiceException(number, message);
			}
		}
		if (raised != null) {
			throw raised;
		}
		if (signals.getLength() == 0 && responseStatus >= 400) {
			throw new ServiceException(responseStatus, "HTTP " + responseStatus + " " + responseStatusText);
		}
	}

	private static String text(Element parent, String name) {
		NodeList found = parent.getElementsByTagNameNS(EBMS, name);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
	}

	private static String header(String head, String name) {
		for (String line : head.split("\r?\n")) {
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
				return line.substring(name.length() + 1).trim();
			}
		}
		return "";
	}

	// The parts of a MIME multipart body: each its header block and its content.
	private static java.util.List<byte[][]> parts(byte[] body, String boundary) {
		java.util.List<byte[][]> parts = new java.util.ArrayList<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0 && !text.startsWith("--", start + delimiter.length())) {
			int headStart = text.indexOf('\n', start) + 1;
			int next = text.indexOf("\r\n" + delimiter, headStart);
			if (headStart == 0 || next < 0) {
				break;
			}
			int blank = text.indexOf("\r\n\r\n", headStart - 2);
			int contentStart = blank < 0 || blank > next ? headStart : blank + 4;
			parts.add(new byte[][] {Arrays.copyOfRange(body, headStart, Math.max(headStart, contentStart - 4)), Arrays.copyOfRange(body, contentStart, next)});
			start = next + 2;
		}
		return parts;
	}

	public void fireHeader(String name, String value) {
		responseHeaderFields.put(name.toLowerCase(), value);
	}

	// Hooks: As4ClientWrapper hands these to its listener.
	public void fireInfo(String messageId, String refToMessageId, String timestamp, String kind) {
	}

	public void fireBinaryInfo(String contentId, String contentType, String name, byte[] data) {
	}

	public abstract void fireConnected(int code, String text);

	public abstract void fireDisconnected(int code, String text);

	public abstract void fireEndTransfer(int direction);

	public abstract void fireError(int code, String text);

	public abstract void fireMessage(String name, String value);

	public abstract void fireServerAuthentication(String certificate, String subject, String issuer, String status, String detail, boolean accept);

	public abstract void fireStartTransfer(int direction);

	public abstract void fireTransfer(int direction, long transferred, int percent, byte[] text);

	public abstract void fireOptions(String name, String[] values, String selected, boolean[] flags);
}
