package CyvaRix;

// Receives the events of EngineAdapter and Kdf2Encryptor; each does nothing unless implemented.
public interface EngineCallback extends EngineListener {
}
