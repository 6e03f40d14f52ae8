package CyvaRix;

// Receives the events of XmlWriterAdapter; each does nothing unless implemented.
public interface XmlEventListener extends XmlEventHandler {
}
