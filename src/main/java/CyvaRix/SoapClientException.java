package CyvaRix;

// A failed SOAP exchange; code 173 is a SOAP fault returned by the server.
public class SoapClientException extends Exception {
    private final int code;

    public SoapClientException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SoapClientException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
