package CyvaRix;

final class TransactionStatement extends Statement {
  private String keyword;
  private String[] names;

  public TransactionStatement(TokenReader tr, ParserContext context) throws Exception {
    super(context);

    Token t = tr.peekToken();
    if (!t.matches("LOCK")
      && !t.matches("COMMIT")
      && !t.matches("ROLLBACK")
      && !t.matches("UNLOCK")
      && !t.matches("BEGIN")
      && !t.matches("END")
      && !t.matches("TRANSACTION")) {
      throw ErrorFactory.create(ErrorTemplate.of("Unrecognized keyword: '{0}'.")
        .code(393220)
        .build());
    }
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
    names = other.names;
  }

  @Override
  public void validate(ValidationContext context) throws Exception {
  }
  
}
