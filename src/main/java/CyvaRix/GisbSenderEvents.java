package CyvaRix;

// Events of GisbSenderWrapper; each does nothing unless implemented.
public interface GisbSenderEvents {
	default void onStatus(int status_code, String description) {
	}

	default void onError(int error_code, String description) {
	}

	default void onWarning(int warn_code, String description) {
	}

	default void onHeader(String field, String value_) {
	}

	default void onData(String text, byte[] data) {
	}

	default void onSignature(byte[] signature, String format, String message_digest_oid, String signature_oid, boolean[] outcome) {
	}

	default void onEnd(String text) {
	}

	default void onPart(int part_number, long part_size, int content_length, byte[] data) {
	}
}
