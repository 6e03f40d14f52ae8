package CyvaRix;

// Told when a run ends: its error (null on success) and its result.
public interface CompletionListener {
    void onComplete(Exception error, ExecutionResult result) throws Exception;
}
