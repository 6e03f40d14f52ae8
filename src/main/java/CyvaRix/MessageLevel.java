package CyvaRix;

/** The kind of a message a trace node gets. */
public enum MessageLevel {
  INFO,
  COMMENTS,
  ACTION,
  WARNING
}
