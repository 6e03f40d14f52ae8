package CyvaRix;

// Receives each item that a called operation pushes.
public interface ReaderHandler {
    void fetchPage(RfcIterator row) throws ConversionException;
}
