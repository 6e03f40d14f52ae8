package CyvaRix;

// Receives the events of CallbackAdapter; each does nothing unless implemented.
public interface ServiceCallbackListener extends ServiceCallback {
}
