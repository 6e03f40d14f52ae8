package CyvaRix;

// Events of XmlWriterAdapter2; each does nothing unless implemented.
public interface WriterCallback {
	default void onRowCount(int rows) {
	}

	default void onField(int count, String value) {
	}

	default void onBlock(int count, int length, boolean[] flags) {
	}

	default void onAttribute(String name, String value) {
	}

	default void onNamed(int argc, String header, String palette) {
	}

	default void onRecord(int len, String data, String type, long position, String endPage, String extent, String metaCharset) {
	}

	default void onRange(int begin, long end, long domainStart, int view) {
	}

	default void onBinary(byte[] b, String bookmark, String encode, String target, boolean[] newContext) {
	}

	default void onText(String b) {
	}

	default void onFlag(int flags) {
	}

	default void onData(int code, long begin, int domainStart, byte[] result) {
	}
}
