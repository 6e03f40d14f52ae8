package CyvaRix;

// A statement the remoting server doesn't run.
public class UnsupportedQueryException extends Exception {
    public UnsupportedQueryException(String message) {
        super(message);
    }
}
