package CyvaRix;

// Receives the events of ClientEventForwarder; each does nothing unless implemented.
public interface ClientListener extends ClientEvents {
}
