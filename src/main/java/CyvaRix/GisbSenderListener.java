package CyvaRix;

// Receives the events of GisbSenderWrapper; each does nothing unless implemented.
public interface GisbSenderListener extends GisbSenderEvents {
}
