package CyvaRix;

// Events of SecureChannel; each does nothing unless implemented.
public interface SecureInterface {
	default void onMessage(String messageType, int counter, String pointer) {
	}

	default void onCount(int totalLength) {
	}

	default void onNotice(int sequence, String configText) {
	}

	default void onText(String value) {
	}

	default void onError(int lineNo, String errText) {
	}

	default void onBlob(byte[] data, String label, String subject, String caption, boolean[] messageTypes) {
	}

	default void onWarning(String bookId) {
	}

	default void onCode(int sequence) {
	}

	default void onRecord(int i, long j, int j2, byte[] prefix) {
	}
}
