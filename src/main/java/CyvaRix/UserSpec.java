package CyvaRix;

/** user[@host] of CREATE USER; either part may be quoted. */
public final class UserSpec {
  private final TokenReader reader;
  private String user;
  private String host;

  public UserSpec(TokenReader reader) {
    this.reader = reader;
  }

  public void parse() {
    user = name("user name");
    Token t = reader.peek();
    if (t.type == TokenType.VARIABLE) {
      // user@host without quotes reads as the word user and the variable @host
      reader.next();
      host = t.value;
    } else if (t.type == TokenType.UNKNOWN && t.value.equals("@")) {
      reader.next();
      host = name("host name");
    }
  }

  private String name(String what) {
    Token t = reader.peek();
    if (!t.isName() && t.type != TokenType.STRING)
      throw reader.error(Messages.format("Expected {0} but found {1} at position {2}.", what, t, Integer.valueOf(reader.position())));
    return reader.next().value;
  }

  public String getUser() {
    return user;
  }

  public String getHost() {
    return host;
  }
}
