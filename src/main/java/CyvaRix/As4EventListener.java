package CyvaRix;

// Receives the events of As4MessageClient; each does nothing unless implemented.
public interface As4EventListener extends As4EventSink {
}
