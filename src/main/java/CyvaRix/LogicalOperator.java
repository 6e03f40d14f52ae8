package CyvaRix;

public enum LogicalOperator {
  And,
  Or,
  Unknown
}
