package CyvaRix;

// What As4ServerHandler forwards of its server's events; each does nothing unless implemented.
public interface ServerListener {
	default void onHeader(String name, String value) {
	}

	default void onMessage(String id, String type, String name, String text) {
	}

	default void onBinary(String id, String type, String name, byte[] data) {
	}

	default void onStatus(int code, String message) {
	}

	default void onArray(String name, String[] values, String label, boolean[] flags) {
	}
}
