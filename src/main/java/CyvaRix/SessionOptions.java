package CyvaRix;

// The options a session is created with: its name in the log.
public class SessionOptions {
    public String sessionName;
}
