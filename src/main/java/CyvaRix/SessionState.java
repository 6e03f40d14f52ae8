package CyvaRix;

// The state of a logged-in connection: its log-in and the database it selected at log-in.
public class SessionState {
    public AuthPlugin authPlugin;
    public DbConnection schema;
}
