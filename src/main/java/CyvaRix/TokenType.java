package CyvaRix;

public enum TokenType {
  WORD,
  QUOTED_NAME,
  STRING,
  NUMBER,
  PARAMETER,
  VARIABLE,
  SYMBOL,
  END,
  UNKNOWN
}
