package CyvaRix;

// Events of MessageForwarder and MessageRelay; each does nothing unless implemented.
public interface MessageHandler {
	default void onStatus(int code, String message) {
	}

	default void onMessage(String name, String value, String detail, String[] values) {
	}

	default void onText(String text) {
	}

	default void onMessage(int code, String messageText) {
	}

	default void onMessageDetail(int code, String messageText, String detailedMessage) {
	}

	default void onWarning(int code, String messageText) {
	}
}
