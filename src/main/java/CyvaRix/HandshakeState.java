package CyvaRix;

// Where the log-in of a connection is.
public enum HandshakeState {
    SentScramble, AuthSwitch, Authenticated
}
