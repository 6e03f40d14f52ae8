package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ProtocolAdapterTest {
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String read(InputStream in, int n) throws Exception {
		return new String(in.readNBytes(n), StandardCharsets.UTF_8);
	}

	@Test
	void serverTakesTwoClientsWritesToOneByKeyAndStops() throws Exception {
		Map<String, String> received = new ConcurrentHashMap<>();
		List<String> disconnected = new CopyOnWriteArrayList<>();
		ProtocolAdapter server = new ProtocolAdapter(new ProtocolListener() {
			@Override
			public void onDataIn(String key, byte[] data, boolean eol) {
				received.merge(key, new String(data, StandardCharsets.UTF_8), String::concat);
			}

			@Override
			public void onDisconnected(String key, int code, String text) {
				disconnected.add(key);
			}
		});
		assertEquals("2048", server.config("BufferSize"));
		server.start();
		int port = Integer.parseInt(server.config("LocalPort"));
		assertTrue(port > 0);
		try (Socket a = new Socket("127.0.0.1", port); Socket b = new Socket("127.0.0.1", port)) {
			await(() -> server.getCount() == 2);
			String keyA = null;
			String keyB = null;
			for (Object key : server.getKeys()) {
				if (server.getType(key) == a.getLocalPort()) {
					keyA = (String) key;
				} else if (server.getType(key) == b.getLocalPort()) {
					keyB = (String) key;
				}
			}
			assertNotNull(keyA);
			assertNotNull(keyB);
			assertTrue(server.hasKey(keyA) && server.isEnabled(keyA));
			b.getOutputStream().write("from b".getBytes(StandardCharsets.UTF_8));
			String bKey = keyB;
			await(() -> "from b".equals(received.get(bKey)));
			assertEquals(6, server.getSize(keyB));
			assertNull(received.get(keyA));

			byte[] data = "xxhello a".getBytes(StandardCharsets.UTF_8);
			server.writeBytes(keyA, data, 2, 7);
			assertEquals("hello a", read(a.getInputStream(), 7));
			b.setSoTimeout(200);
			assertThrows(java.net.SocketTimeoutException.class, () -> b.getInputStream().read());

			assertThrows(UncheckedServiceException.class, () -> server.writeBytes("nope", data, 0, 1));
			server.finish();
			assertEquals(0, server.getCount());
			assertEquals(-1, a.getInputStream().read());
			assertEquals(2, disconnected.size());
			assertEquals("false", server.config("Active"));
		}
	}
}
