package CyvaRix;

// An error of the remoting server in converting a value.
public class DriverException extends RuntimeException {
    public DriverException(String message) {
        super(message);
    }
}
