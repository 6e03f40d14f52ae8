package CyvaRix;

// Events of SslConnection; each does nothing unless implemented.
public interface SslEvents {
	default void onConnected(int code, String description) {
	}

	default void onConnectionStatus(String event, int code, String description) {
	}

	default void onDataIn(byte[] data, boolean endOfLine) {
	}

	default void onDisconnected(int code, String description) {
	}

	default void onError(int code, String description) {
	}

	default void onReadyToSend() {
	}

	default void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
	}

	default void onSslStatus(String message) {
	}
}
