package CyvaRix;

// Where a session's log goes, and the session's options.
public class LogContext {
    public ScriptLogger logger;
    public SessionOptions settings = new SessionOptions();
}
