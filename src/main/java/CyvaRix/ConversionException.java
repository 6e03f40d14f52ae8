package CyvaRix;

// A value or setting that could not be converted or read.
public class ConversionException extends Exception {
    public ConversionException(String message) {
        super(message);
    }

    // An error of a named step, such as "rsb:call".
    public ConversionException(String source, String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
