package CyvaRix;

// What As4ClientWrapper forwards of its client's events; each does nothing unless implemented.
public interface ClientEventListener {
	default void onHeader(String name, String value) {
	}

	default void onInfo(String messageId, String refToMessageId, String timestamp, String kind) {
	}

	default void onBinaryInfo(String contentId, String contentType, String name, byte[] data) {
	}

	default void onConnected(int code, String text) {
	}

	default void onDisconnected(int code, String text) {
	}

	default void onEndTransfer(int direction) {
	}

	default void onError(int code, String text) {
	}

	default void onMessage(String name, String value) {
	}

	default void onServerAuthentication(String certificate, String subject, String issuer, String status, String detail, boolean accept) {
	}

	default void onStartTransfer(int direction) {
	}

	default void onTransfer(int direction, long transferred, int percent, byte[] text) {
	}

	default void onOptions(String name, String[] values, String selected, boolean[] flags) {
	}
}
