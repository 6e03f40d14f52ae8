package CyvaRix;

// A SAP Query that could not be described or run; the message is SAP's.
public class SapQueryException extends ConversionException {
    public SapQueryException(String message) {
        super(message);
    }
}
