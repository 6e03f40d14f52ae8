package CyvaRix;

// Events of ClientEventForwarder; each does nothing unless implemented.
public interface ClientEvents {
	default void onStatusLine(String action, int code, String description) {
	}

	default void onFrame(String type, String name, boolean locale, long time, String trim) {
	}

	default void onCount(int count) {
	}

	default void onLine(int index, String data) {
	}

	default void onMarker(int threshold, String type) {
	}

	default void onData(byte[] data, String type, String index, String string, boolean[] inverse) {
	}

	default void onText(String text) {
	}

	default void onLevel(int level) {
	}

	default void onBlock(int type, long size, int padding, byte[] data) {
	}
}
