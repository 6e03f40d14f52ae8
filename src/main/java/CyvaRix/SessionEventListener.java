package CyvaRix;

// Receives the events of EventForwarder; each does nothing unless implemented.
public interface SessionEventListener extends SessionEvents {
}
