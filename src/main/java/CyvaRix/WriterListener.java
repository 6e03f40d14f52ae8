package CyvaRix;

// Receives the events of XmlWriterAdapter2; each does nothing unless implemented.
public interface WriterListener extends WriterCallback {
}
