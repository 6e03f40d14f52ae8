package CyvaRix;

public enum SetOperator {
  UNION,
  UNION_ALL
}
