package CyvaRix;

// Events of LogListenerWrapper and EncryptedLogSink; each does nothing unless implemented.
public interface LogSink {
	default void log(int level, String message) {
	}

	default void logWithDetail(int severity, String message, String detail) {
	}

	default void logEntry(String session, String typeStr, String code, String message) {
	}

	default void logBinaryEntry(String session, String typeStr, String code, byte[] message) {
	}
}
