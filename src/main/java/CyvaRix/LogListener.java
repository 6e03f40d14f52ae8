package CyvaRix;

// Events of LogListenerWrapper and EncryptedLogSink; each does nothing unless implemented.
public interface LogListener {
	default void onLog(int level, String message) {
	}

	default void onLogDetail(int severity, String message, String detail) {
	}

	default void onEntry(String session, String typeStr, String code, String message) {
	}

	default void onBinaryEntry(String session, String typeStr, String code, byte[] message) {
	}
}
