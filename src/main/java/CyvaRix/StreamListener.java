package CyvaRix;

// Receives the events of StreamAdapter and EngineStreamAdapter; each does nothing unless implemented.
public interface StreamListener extends StreamInterface, StreamSink {
}
