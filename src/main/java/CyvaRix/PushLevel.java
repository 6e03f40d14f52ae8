package CyvaRix;

/** How much of a query the source (SAP) does itself. */
public enum PushLevel {
  None,
  Partial,
  Complete
}
