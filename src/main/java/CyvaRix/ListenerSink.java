package CyvaRix;

// Receives the events of XmlEventForwarder; each does nothing unless implemented.
public interface ListenerSink extends ParserListener {
}
