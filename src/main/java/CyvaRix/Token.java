package CyvaRix;

/** A token of SQL text; value is its text (without quotes, and without @ for a variable). */
public final class Token {
  public final TokenType type;
  public final String value;
  public final int position;

  public Token(TokenType type, String value, int position) {
    this.type = type;
    this.value = value;
    this.position = position;
  }

  /** True for the keyword or symbol s, case-insensitively; quoted names and strings never match. */
  public boolean matches(String s) {
    return (type == TokenType.WORD || type == TokenType.SYMBOL) && value.equalsIgnoreCase(s);
  }

  public boolean isUnknown() {
    return type == TokenType.UNKNOWN;
  }

  public boolean isEnd() {
    return type == TokenType.END;
  }

  /** A name: a plain word or a quoted one. */
  public boolean isName() {
    return type == TokenType.WORD || type == TokenType.QUOTED_NAME;
  }

  @Override
  public String toString() {
    return isEnd() ? "end of statement" : type == TokenType.STRING ? "'" + value + "'" : value;
  }
}
