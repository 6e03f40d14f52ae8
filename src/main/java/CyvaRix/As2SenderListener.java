package CyvaRix;

// Receives the events of As2SenderWrapper; each does nothing unless implemented.
public interface As2SenderListener extends As2SenderEvents {
}
