package CyvaRix;

// Events of ProtocolAdapter; each does nothing unless implemented.
public interface ProtocolEvents {
	default void onConnected(String key, int length, String name) {
	}

	default void onConnectionRequest(String key, int size, boolean[] value) {
	}

	default void onDataIn(String key, byte[] data, boolean trim) {
	}

	default void onDisconnected(String key, int size, String value) {
	}

	default void onError(String key, int size, String value) {
	}

	default void onReadyToSend(String key) {
	}

	default void onServerAuthentication(String key, byte[] count, String numUnit, String denUnit, String packing, boolean[] value) {
	}

	default void onListReceived(String key, String value, String text, int[] array, String[] text1, String[] value2, String[] text2) {
	}

	default void onStatusMessage(String key, String name) {
	}
}
