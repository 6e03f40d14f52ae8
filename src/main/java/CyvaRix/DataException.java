package CyvaRix;

// An error in reading data, with its code.
public class DataException extends Exception {
    private final int code;

    public DataException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
