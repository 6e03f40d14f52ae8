package CyvaRix;

// Ends a client connection without an error reply (the connection is closed silently).
public class UncheckedException extends RuntimeException {
    public UncheckedException(String message) {
        super(message);
    }
}
