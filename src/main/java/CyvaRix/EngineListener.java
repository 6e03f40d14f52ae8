package CyvaRix;

// Events of EngineAdapter and Kdf2Encryptor; each does nothing unless implemented.
public interface EngineListener {
	default void onLog(int level, String message) {
	}

	default void onData(String plug, byte[] payload) {
	}

	default void onError(int a00, String a01) {
	}

	default void onProgress(long a00, int a01) {
	}
}
