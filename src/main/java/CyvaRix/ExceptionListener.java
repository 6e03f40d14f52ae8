package CyvaRix;

// Told of the exceptions of a run.
public interface ExceptionListener {
    void onException(Exception ex);
}
