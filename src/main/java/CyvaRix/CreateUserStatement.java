/*
 * Parses CREATE USER [IF NOT EXISTS] user IDENTIFIED BY password, starting at the USER keyword,
 * and keeps the user, host, password and IF NOT EXISTS flag, which clone copies field by field.
 */
package CyvaRix;

final class CreateUserStatement extends Statement {
  private String userName;
  private String password;
  private boolean ifNotExists = false;
  private String host;

  public CreateUserStatement(TokenReader tr) throws Exception {
    super(null);

    tr.expect("USER");

    Token t = tr.peek();
    if (t.matches("IF")) {
      // CREATE USER IF NOT EXISTS db_name.username IDENTIFIED BY 'password';
      tr.next();
      tr.expect("NOT");
      tr.expect("EXISTS");
      t = tr.peek();

      ifNotExists = true;
    }

    // t is the token after USER, or after EXISTS when IF was given; an unknown token there fails
    // before the user spec is parsed.
    if (t.isUnknown())
      throw tr.error(Messages.format("Unknown token {0} encountered during parsing at position {1}", t.value, Integer.valueOf(tr.position())));

    UserSpec spec = new UserSpec(tr);
    spec.parse();
    userName = spec.getUser();
    host = spec.getHost();
    tr.expect("IDENTIFIED");
    tr.expect("BY");
    // The value of whatever token follows BY is kept as the password, whatever its kind.
    t = tr.next();
    password = t.value;
  }

  /**
   * Used by clone, which fills the fields directly.
   */
  public CreateUserStatement() {
    super(null);
  }

  public String getUserName() {
    return userName;
  }

  public boolean isIfNotExists() {
    return ifNotExists;
  }

  @Override
  public void validate(ValidationContext context) throws Exception {
  }

  @Override
  public Object clone() {
    CreateUserStatement dup = new CreateUserStatement();
    dup.userName = this.userName;
    dup.password = this.password;
    dup.ifNotExists = this.ifNotExists;
    dup.host = this.host;
    return dup;
  }
  
}
