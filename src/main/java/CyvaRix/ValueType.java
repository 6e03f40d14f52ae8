package CyvaRix;

public enum ValueType {
  STRING,
  NUMBER,
  BOOLEAN,
  NULL,
  DATETIME
}
