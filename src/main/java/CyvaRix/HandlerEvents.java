package CyvaRix;

// Events of DelegatingHandler; each does nothing unless implemented.
public interface HandlerEvents {
	default void onError(int error_code, String error_message) {
	}

	default void onStatus(String key, int status_code, String status_message) {
	}

	default void onMessage(int message_context, String status_message) {
	}

	default void onText(int text_key, String text_id) {
	}

	default void onObject(int type_code, String name, String value) {
	}

	default void onKey(int key_code, int x_location, int y_location, int flags1) {
	}

	default void onImage(int image_type, String image_name, int width, byte[] image_data, boolean flag1, boolean flag2) {
	}

	default void onImageUpdate(int image_type, String name, int width, byte[] image_data, boolean flag1, boolean flag2) {
	}

	default void onStopBuffering() {
	}

	default void onScriptError(byte[] script, String script_object, String message, String module, boolean[] item) {
	}

	default void onInfo(String message) {
	}

	default void onDataRow(String data, int type_code, int module) {
	}

	default void onData(String data, int type_code) {
	}
}
