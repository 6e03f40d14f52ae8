/*
 * Parses a statement that opens with LOCK, COMMIT, ROLLBACK, UNLOCK, BEGIN, START, END or
 * TRANSACTION. It keeps that keyword upper-cased, plus every later token up to the end or a
 * semicolon.
 */
package CyvaRix;

final class TransactionStatement extends Statement {
  private String keyword;
  private String[] names;

  public TransactionStatement(TokenReader tr, ParserContext context) throws Exception {
    super(context);

    Token t = tr.next();
    if (!t.matches("LOCK")
      && !t.matches("COMMIT")
      && !t.matches("ROLLBACK")
      && !t.matches("UNLOCK")
      && !t.matches("BEGIN")
      && !t.matches("START")
      && !t.matches("END")
      && !t.matches("TRANSACTION")) {
      // Any other first keyword fails with code 393220.
      throw ErrorFactory.create(ErrorTemplate.of("Unrecognized keyword: '{0}'.", t.value)
        .code(393220)
        .build());
    }
    keyword = t.value.toUpperCase();
    java.util.List<String> words = new java.util.ArrayList<String>();
    // Commas are skipped, so "LOCK a, b" gives names a and b; the semicolon itself is left unread.
    while (!tr.peek().isEnd() && !tr.peek().matches(";")) {
      Token w = tr.next();
      if (!w.matches(","))
        words.add(w.value);
    }
    names = words.toArray(new String[0]);
  }

  public String getKeyword() {
    return keyword;
  }

  public String[] getNames() {
    return names;
  }

  private TransactionStatement() {
    super(null);
  }

  @Override
  public Object clone() {
    TransactionStatement dup = new TransactionStatement();
    dup.copyFrom(this);
    return dup;
  }

  @Override
  protected void copyFrom(Statement source) {
    super.copyFrom(source);
    TransactionStatement other = (TransactionStatement)source;
    keyword = other.keyword;
    // The names array is shared with the source, not copied.
    names = other.names;
  }

  @Override
  public void validate(ValidationContext context) throws Exception {
  }
  
}
