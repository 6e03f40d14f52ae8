package CyvaRix;

public enum JoinType {
  COMMA,
  CROSS,
  NATURAL,
  INNER,
  LEFT,
  RIGHT,
  FULL
}
