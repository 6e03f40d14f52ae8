package CyvaRix;

// Receives the events of SecureChannel; each does nothing unless implemented.
public interface SecureListener extends SecureInterface {
}
