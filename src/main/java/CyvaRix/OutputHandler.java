package CyvaRix;

// Receives each record (block) an encoder cuts from a byte stream.
interface OutputHandler {
    void onRecord(byte[] record, int start, int length);
}
