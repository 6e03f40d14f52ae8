package CyvaRix;

// Events of As2SenderWrapper; each does nothing unless implemented.
public interface As2SenderEvents {
	default void onStatus(int status_code, String description) {
	}

	default void onError(int error_code, String description) {
	}

	default void onProgress(int percent_done) {
	}

	default void onWarning(int warn_code, String description) {
	}

	default void onHeader(String field, String value_) {
	}

	default void onData(String text, byte[] data) {
	}

	default void onFile(String file, String filename, String content_type, byte[] data) {
	}

	default void onSignature(byte[] signature, String format, String message_digest_oid, String signature_oid, boolean[] outcome) {
	}

	default void onEnd(String text) {
	}

	default void onBytes(int bytes_transferred) {
	}

	default void onPart(int part_number, long part_size, int content_length, byte[] data) {
	}
}
