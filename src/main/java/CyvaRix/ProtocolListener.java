package CyvaRix;

// Events of SqlStatementWrapper and ProtocolAdapter; each does nothing unless implemented.
public interface ProtocolListener extends ProtocolEvents {
	// The log line of a protocol session (AbstractProtocolSession).
	default void log(int level, String connectionId, String message) {
	}

	default void onData(int nKey, String strData) {
	}

	default void onPluginData(String strPlugin, int nKey, String strData) {
	}

	default void onError(int nKey, String strData) {
	}

	default void onWarning(int nKey, String strData) {
	}

	default void onPluginEvent(String strPlugin, int nKey) {
	}

	default void onNamedText(int nKey, String strName, String strText) {
	}

	default void onLineArray(String strPlugin, int nKey, String strName, int nLineNum, String strLine, int[] nArray) {
	}

	default void onLine(String strPlugin, int nKey, String strName, int nLineNum, String strLine) {
	}

	default void onLineStatus(String strPlugin, int nKey, String strName, int nLineNum, String strLine, int nPeerCount, int nSockNum) {
	}

	default void onRequest(byte[] bytData, String strRequestKey, String strMethod, String strURL, boolean[] bArray) {
	}

	default void onPluginMessage(String strPlugin) {
	}
}
