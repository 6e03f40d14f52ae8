package CyvaRix;

public enum ErrorCategory {
  CORE,
  SQL,
  METADATA
}
