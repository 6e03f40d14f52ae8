package CyvaRix;

// Receives the events of SslConnection; each does nothing unless implemented.
public interface SslListener extends SslEvents {
}
