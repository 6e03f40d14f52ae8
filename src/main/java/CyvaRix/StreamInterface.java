package CyvaRix;

// Events of StreamAdapter; each does nothing unless implemented.
public interface StreamInterface {
	default void onStatus(int status) {
	}
}
