package CyvaRix;

// Events of CipherWrapper; each does nothing unless implemented.
public interface CipherEvents {
	default void logMessage(int logLevel, String message) {
	}

	default void reportProgress(long progress, int action) {
	}
}
