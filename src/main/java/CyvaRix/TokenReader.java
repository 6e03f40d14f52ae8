package CyvaRix;

import java.util.ArrayList;
import java.util.List;

/** Splits SQL text into tokens and reads them one by one; the statement classes parse from it. */
public final class TokenReader {
  private final String sql;
  private final List<Token> tokens = new ArrayList<Token>();
  private int index;

  public TokenReader(String sql) {
    this.sql = sql;
    tokenize();
  }

  public String getSql() {
    return sql;
  }

  /** The token at the cursor, not consumed. */
  public Token peek() {
    return tokens.get(index);
  }

  /** The token n places after the cursor (the END token past the end). */
  public Token peek(int n) {
    return tokens.get(Math.min(index + n, tokens.size() - 1));
  }

  /** Consumes the token at the cursor and returns it. */
  public Token next() {
    Token t = tokens.get(index);
    if (!t.isEnd())
      index++;
    return t;
  }

  /** Consumes the keyword or symbol s, or fails with what was expected and where. */
  public Token expect(String s) {
    Token t = peek();
    if (!t.matches(s))
      throw error(Messages.format("Expected {0} but found {1} at position {2}.", s, t, Integer.valueOf(position())));
    return next();
  }

  /** Consumes the keyword or symbol s if it is next. */
  public boolean accept(String s) {
    if (!peek().matches(s))
      return false;
    next();
    return true;
  }

  /** The position (1-based character offset) of the token at the cursor. */
  public int position() {
    return peek().position + 1;
  }

  public QueryException error(String message) {
    return ErrorFactory.create(new ErrorMessage.Builder().setCategory(ErrorCategory.SQL).setMessage(message).build());
  }

  private void tokenize() {
    int n = sql.length();
    int i = 0;
    while (true) {
      while (i < n) {
        char c = sql.charAt(i);
        if (Character.isWhitespace(c)) {
          i++;
        } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
          while (i < n && sql.charAt(i) != '\n')
            i++;
        } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
          int end = sql.indexOf("*/", i + 2);
          i = end < 0 ? n : end + 2;
        } else {
          break;
        }
      }
      if (i >= n) {
        tokens.add(new Token(TokenType.END, "", n));
        return;
      }
      int start = i;
      char c = sql.charAt(i);
      if (Character.isLetter(c) || c == '_' || c == '#') {
        while (i < n && isWordChar(sql.charAt(i)))
          i++;
        tokens.add(new Token(TokenType.WORD, sql.substring(start, i), start));
      } else if (c == '@' && i + 1 < n && isWordChar(sql.charAt(i + 1))) {
        i++;
        while (i < n && isWordChar(sql.charAt(i)))
          i++;
        tokens.add(new Token(TokenType.VARIABLE, sql.substring(start + 1, i), start));
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
        while (i < n && Character.isDigit(sql.charAt(i)))
          i++;
        if (i < n && sql.charAt(i) == '.') {
          i++;
          while (i < n && Character.isDigit(sql.charAt(i)))
            i++;
        }
        if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')
            && (Character.isDigit(sql.charAt(i + 1)) || ((sql.charAt(i + 1) == '+' || sql.charAt(i + 1) == '-')
                && i + 2 < n && Character.isDigit(sql.charAt(i + 2))))) {
          i += 2;
          while (i < n && Character.isDigit(sql.charAt(i)))
            i++;
        }
        tokens.add(new Token(TokenType.NUMBER, sql.substring(start, i), start));
      } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
        char close = c == '[' ? ']' : c;
        StringBuilder sb = new StringBuilder();
        i++;
        boolean closed = false;
        while (i < n) {
          char d = sql.charAt(i++);
          if (d == close) {
            if (i < n && sql.charAt(i) == close && close != ']') {
              sb.append(d);
              i++;
            } else {
              closed = true;
              break;
            }
          } else {
            sb.append(d);
          }
        }
        if (!closed)
          throw error(Messages.format("Unterminated {0} starting at position {1}.",
              c == '\'' ? "string" : "quoted name", Integer.valueOf(start + 1)));
        tokens.add(new Token(c == '\'' ? TokenType.STRING : TokenType.QUOTED_NAME, sb.toString(), start));
      } else if (c == '?') {
        i++;
        tokens.add(new Token(TokenType.PARAMETER, "?", start));
      } else {
        String two = i + 1 < n ? sql.substring(i, i + 2) : "";
        if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||")) {
          i += 2;
          tokens.add(new Token(TokenType.SYMBOL, two, start));
        } else if ("(),.;*+-/%=<>".indexOf(c) >= 0) {
          i++;
          tokens.add(new Token(TokenType.SYMBOL, String.valueOf(c), start));
        } else {
          i++;
          tokens.add(new Token(TokenType.UNKNOWN, String.valueOf(c), start));
        }
      }
    }
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }
}
