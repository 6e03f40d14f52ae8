package CyvaRix;

// An error in reading data, with its code.
public class DataException extends Exception {
    public DataException(int code, String message) {
        super(message + " (" + code + ")");
    }
}
