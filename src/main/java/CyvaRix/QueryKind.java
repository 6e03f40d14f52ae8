package CyvaRix;

public enum QueryKind {
  SELECT,
  EXEC,
  CALL,
  OTHER
}
