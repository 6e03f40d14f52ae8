package CyvaRix;

// The session slot of a ConnectionState; no file fills it in.
public class SessionObject {
}
