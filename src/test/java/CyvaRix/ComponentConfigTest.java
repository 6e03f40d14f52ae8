package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import org.junit.jupiter.api.Test;

class ComponentConfigTest {
	// Each wrapper's config call, a setting with its default, and a new value for it.
	private static Map<String[], UnaryOperator<String>> wrappers() {
		Map<String[], UnaryOperator<String>> m = new LinkedHashMap<>();
		m.put(new String[] {"EncryptionAlgorithm", "3DES", "AES256"}, new As2SenderWrapper()::config);
		m.put(new String[] {"Version", "1.6", "1.7"}, new GisbSenderWrapper()::config);
		m.put(new String[] {"SignatureAlgorithm", "SHA256", "SHA1"}, new SecureChannel()::config);
		m.put(new String[] {"Protocols", "3", "12"}, new SslConnection()::config);
		m.put(new String[] {"Mailbox", "Inbox", "Sent"}, new EventForwarder()::config);
		m.put(new String[] {"Retries", "3", "5"}, new ClientEventForwarder()::config);
		m.put(new String[] {"Timeout", "60", "10"}, new SqlStatementWrapper()::config);
		m.put(new String[] {"Active", "false", "true"}, new MessageForwarder()::config);
		m.put(new String[] {"HeapSize", "88", "99"}, new MessageRelay()::config);
		m.put(new String[] {"StatusText", "ok", "done"}, new EngineAdapter()::config);
		m.put(new String[] {"Permissions", "0755", "0644"}, new StreamAdapter()::config);
		m.put(new String[] {"Mode", "1", "2"}, new TextTransformAdapter()::config);
		m.put(new String[] {"Mode", "2", "0"}, new LogListenerWrapper()::config);
		m.put(new String[] {"Mode", "4", "1"}, new DelegatingParser()::config);
		m.put(new String[] {"Timeout", "60", "5"}, new DelegatingHandler()::config);
		m.put(new String[] {"Format", "21", "7"}, new CallbackAdapter()::config);
		m.put(new String[] {"Timeout", "60", "30"}, new XmlEventForwarder()::config);
		m.put(new String[] {"Version", "1.0", "1.1"}, new XmlWriterAdapter()::config);
		m.put(new String[] {"Language", "us", "de"}, new XmlWriterAdapter2()::config);
		return m;
	}

	@Test
	void eachWrapperKeepsItsDefaultsAndSettingsAndRefusesUnknownNames() {
		wrappers().forEach((s, config) -> {
			assertEquals(s[1], config.apply(s[0].toLowerCase()), s[0]);
			assertEquals("", config.apply(s[0] + "=" + s[2]));
			assertEquals(s[2], config.apply(s[0]));
			assertEquals("false", config.apply("UseInternalSecurityAPI"));
			UncheckedServiceException e = assertThrows(UncheckedServiceException.class, () -> config.apply("NoSuchSetting=1"));
			assertEquals(202, e.getCode());
			assertEquals("Unknown config property name \"NoSuchSetting\".", e.getMessage());
		});
	}

	@Test
	void badValuesFailWithTheParseError() {
		As2SenderWrapper as2 = new As2SenderWrapper();
		UncheckedServiceException e = assertThrows(UncheckedServiceException.class, () -> as2.config("Timeout=soon"));
		assertEquals(202, e.getCode());
		assertEquals("Error parsing integer value \"Timeout\": [soon]", e.getMessage());
		assertThrows(UncheckedServiceException.class, () -> as2.config("KeepAlive=maybe"));
		assertEquals("60", as2.config("Timeout"));
		assertThrows(UncheckedServiceException.class, () -> new SslConnection().config("charset=NoSuchCharset"));
	}

	@Test
	void forwardingCallbackReportsProgress() {
		long[] seen = new long[2];
		new ForwardingCallback((position, count) -> {
			seen[0] = position;
			seen[1] = count;
		}).onData(new byte[3], "", 40, 3);
		assertArrayEquals(new long[] {40, 3}, seen);
	}

	@Test
	void transformSettingsWriteValuesForXmlAsTheirOptionsSay() {
		TransformSettings settings = new TransformSettings(new Object(), new Object());
		assertEquals("true", settings.getConfigProperty("NormalizeLineEndings"));
		assertEquals("Transform type must not be empty", assertThrows(ServiceException.class, () -> settings.getConfigProperty("Transform=a")).getMessage());
		settings.getConfigProperty("TransformOptions=cdata,<v>{0}</v>");
		assertEquals("<v><![CDATA[a]]]]><![CDATA[>b]]></v>", settings.getConfigProperty("Transform=a]]>b"));
		settings.getConfigProperty("TransformOptions=Text");
		assertEquals("a &amp; b", settings.getConfigProperty("Transform=a & b"));
		assertEquals("<b>x</b>", settings.getConfigProperty("Transform=<b>x</b>"));
		settings.getConfigProperty("TransformOptions=json");
		assertEquals(602, assertThrows(ServiceException.class, () -> settings.getConfigProperty("Transform=a")).getErrorCode());
		assertEquals(202, assertThrows(ServiceException.class, () -> settings.getConfigProperty("Transforms")).getErrorCode());
	}

	@Test
	void callbackAdapterForwardsEachTableEventUnderItsOwnName() {
		java.util.List<String> seen = new java.util.ArrayList<>();
		CallbackAdapter adapter = new CallbackAdapter(new ServiceCallbackListener() {
			@Override
			public void handleTable(String field, String type, boolean indexed, String[] columns, int[] positions, String[] values) {
				seen.add("table " + field);
			}
		});
		adapter.handleTable("A", "", false, null, null, null);
		adapter.handleOtherTable("B", "", false, null, null, null);
		assertEquals(java.util.List.of("table A"), seen);
	}
}
