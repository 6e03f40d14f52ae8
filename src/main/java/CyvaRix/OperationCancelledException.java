package CyvaRix;

// Thrown when a cancelled operation checks its flag.
public class OperationCancelledException extends Exception {
    public OperationCancelledException() {
        super("The operation was cancelled.");
    }
}
