package CyvaRix;

// Events of XmlWriterAdapter; each does nothing unless implemented.
public interface XmlEventHandler {
	default void onStart(String prefix, int type, String localName) {
	}

	default void onAttribute(String prefix, String localName, boolean hasVal, long type, String value) {
	}

	default void onEnd(int type) {
	}

	default void onText(int len, String text) {
	}

	default void onBinary(String tag, byte[] binar) {
	}

	default void onComment(int len, String text) {
	}

	default void onDeclaration(byte[] prexml, String version, String encoding, String msg, boolean[] boolCall) {
	}

	default void onCdata(String text) {
	}

	default void onFlush(int type) {
	}

	default void onRaw(int j, long len, int type, byte[] data) {
	}
}
