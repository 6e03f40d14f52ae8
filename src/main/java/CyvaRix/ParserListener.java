package CyvaRix;

// Events of XmlEventForwarder; each does nothing unless implemented.
public interface ParserListener {
	default void onProgress(int percentComplete) {
	}

	default void report(int messageCode, String values) {
	}

	default void report(int errorCode, int intValue, boolean[] boolArray) {
	}

	default void report(String nsUri, String prefix) {
	}

	default void report(int errorCode, String errorMessage, String location) {
	}

	default void report(int errorCode, long start, long end, int sub) {
	}

	default void report(byte[] sourceType, String sourceId, String publicId, String systemId, boolean[] embedded) {
	}

	default void onMessage(String message) {
	}

	default void onLevel(int nestingLevel) {
	}

	default void report(int errorCode, long offset, int length, byte[] data) {
	}
}
