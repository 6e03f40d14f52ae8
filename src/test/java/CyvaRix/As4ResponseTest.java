package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class As4ResponseTest {
	private static final String SIGNAL = "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\" "
			+ "xmlns:eb=\"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/\"><env:Header><eb:Messaging><eb:SignalMessage>"
			+ "<eb:MessageInfo><eb:Timestamp>2026-12-10T10:00:00Z</eb:Timestamp><eb:MessageId>r1@x</eb:MessageId>"
			+ "<eb:RefToMessageId>m1@x</eb:RefToMessageId></eb:MessageInfo>%s</eb:SignalMessage></eb:Messaging></env:Header><env:Body/></env:Envelope>";

	private static final List<String> events = new ArrayList<>();

	private static As4MessageClient client() {
		return new As4MessageClient(new As4EventListener() {
			@Override
			public void onHeader(String name, String value) {
				events.add(name + "=" + value);
			}

			@Override
			public void onMessageInfo(String messageId, String refToMessageId, String timestamp, String kind) {
				events.add(kind + " " + messageId + " for " + refToMessageId + " at " + timestamp);
			}

			@Override
			public void onError(int code, String text) {
				events.add("error " + code);
			}
		});
	}

	@Test
	void receiptAndErrorResponsesAreProcessedFromFiles(@TempDir Path dir) throws Exception {
		Path receipt = dir.resolve("receipt.txt");
		Files.writeString(receipt, "HTTP/1.1 200 OK\r\nContent-Type: application/soap+xml\r\n\r\n"
				+ String.format(SIGNAL, "<eb:Receipt><ebbp:NonRepudiationInformation xmlns:ebbp=\"urn:b\"/></eb:Receipt>"));
		As4MessageClient client = client();
		assertEquals("AES128GCM", client.config("EncryptionAlgorithm"));
		assertEquals("http://docs.oasis-open.org/ebxml-msg/as4/200902/service", client.config("Service"));
		events.clear();
		assertEquals("", client.config("ResponseFile=" + receipt));
		assertEquals(List.of("Content-Type=application/soap+xml", "Receipt r1@x for m1@x at 2026-12-10T10:00:00Z"), events);
		assertEquals("HTTP/1.1 200 OK\r\nContent-Type: application/soap+xml\r\n", client.config("ResponseHeaders"));

		Path error = dir.resolve("error.txt");
		Files.writeString(error, "HTTP/1.1 500 Internal Server Error\r\nContent-Type: application/soap+xml\r\n\r\n" + String.format(SIGNAL,
				"<eb:Error errorCode=\"EBMS:0004\" severity=\"failure\" shortDescription=\"Other\" refToMessageInError=\"m1@x\">"
						+ "<eb:Description xml:lang=\"en\">Payload missing</eb:Description></eb:Error>"));
		events.clear();
		UncheckedServiceException e = assertThrows(UncheckedServiceException.class, () -> client().config("ResponseFile=" + error));
		assertEquals(4, e.getCode());
		assertEquals("EBMS:0004 Other: Payload missing", e.getMessage());
		assertEquals(List.of("Content-Type=application/soap+xml", "Error r1@x for m1@x at 2026-12-10T10:00:00Z", "error 4"), events);
		assertThrows(UncheckedServiceException.class, () -> client.config("ResponseFile=" + dir.resolve("missing.txt")));
	}

	@Test
	void serverHandlerTakesItsKeysAndSendsItsMessage() {
		List<String> headers = new ArrayList<>();
		As4ServerHandler handler = new As4ServerHandler(new ServerListener() {
			@Override
			public void onHeader(String name, String value) {
				headers.add(name + "=" + value);
			}
		}, new Object());
		assertEquals("0", handler.getConfigProperty("responseCode"));
		handler.getConfigProperty("responseCode=404");
		assertEquals("404", handler.getConfigProperty("responseCode"));
		handler.getConfigProperty("responseToString=true");
		assertEquals(2, handler.responseMode);
		assertEquals(202, assertThrows(ServiceException.class, () -> handler.getConfigProperty("responseCode=x")).getErrorCode());
		handler.sendMessage("<ok>é</ok>");
		assertEquals("<ok>é</ok>", handler.lastResponse);
		assertEquals(List.of("Content-Length=11"), headers);
		assertEquals(202, assertThrows(ServiceException.class, () -> new As4ServerHandler(null, null)).getErrorCode());
	}
}
