package CyvaRix;

// Receives the events of DelegatingParser; each does nothing unless implemented.
public interface ParseListener extends ParseCallback {
}
