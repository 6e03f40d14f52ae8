package CyvaRix;

// Receives the events of DelegatingHandler; each does nothing unless implemented.
public interface HandlerListener extends HandlerEvents {
}
