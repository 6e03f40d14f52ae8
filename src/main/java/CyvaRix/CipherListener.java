package CyvaRix;

// Receives the events of CipherWrapper; each does nothing unless implemented.
public interface CipherListener extends CipherEvents {
}
