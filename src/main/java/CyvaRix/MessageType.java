package CyvaRix;

// The kinds of statement messages.
public enum MessageType {
    MERGE_UPDATE
}
