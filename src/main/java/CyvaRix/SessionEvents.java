package CyvaRix;

// Events of EventForwarder; each does nothing unless implemented.
public interface SessionEvents {
	default void onEvent(String name, int code, String description) {
	}

	default void onCode(int code) {
	}

	default void onPair(String name, String value) {
	}

	default void onFlags(String text, boolean[] flags) {
	}

	default void onTriple(String name, String value, String detail) {
	}

	default void onTripleAlt(String name, String value, String detail) {
	}

	default void onSixArgs(String name, String value, String detail, String source, String target, long size) {
	}

	default void onNineArgs(String name, long size, String value, String detail, String source, String target, String date, String flags, String extra) {
	}

	default void onIdText(int id, String text) {
	}

	default void onBytes(byte[] data, String name, String value, String detail, boolean[] flags) {
	}

	default void onStatus(String message) {
	}

	default void onResult(int code) {
	}

	default void onLongEvent(int code, long size, int count, String text) {
	}
}
