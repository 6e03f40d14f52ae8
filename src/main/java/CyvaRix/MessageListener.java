package CyvaRix;

// Events of MessageForwarder and MessageRelay; each does nothing unless implemented.
public interface MessageListener {
	default void onStatus(int code, String message) {
	}

	default void onMessage(String name, String value, String detail, String[] values) {
	}

	default void onText(String text) {
	}

	default void messageReceived(int code, String messageText) {
	}

	default void detailReceived(int code, String messageText, String detailedMessage) {
	}

	default void warningReceived(int code, String messageText) {
	}
}
