package CyvaRix;

// A transport that keeps the sessions of its connections.
public interface SessionHost {
    Object getSessionManager();
}
