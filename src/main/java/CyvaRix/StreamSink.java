package CyvaRix;

// Events of EngineStreamAdapter; each does nothing unless implemented.
public interface StreamSink {
	default void onStatus(int statusCode, String statusMessage) {
	}

	default void onProgress(long workDone, int percentDone) {
	}
}
