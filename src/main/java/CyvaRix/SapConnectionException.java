package CyvaRix;

// The SAP system could not be reached or refused the logon.
public class SapConnectionException extends ConversionException {
    public SapConnectionException(String message) {
        super(message);
    }
}
