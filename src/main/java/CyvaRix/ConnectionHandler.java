package CyvaRix;

// Serves one client connection: the greeting first, then each chunk of bytes read.
public interface ConnectionHandler {
    void sendAuthRequest();

    void processPacket(byte[] data, int offset, int length);
}
