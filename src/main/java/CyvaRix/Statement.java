package CyvaRix;

/** Base of every parsed statement. */
public abstract class Statement implements Cloneable {
  private ParserContext context;

  protected Statement(ParserContext context) {
    this.context = context;
  }

  public ParserContext getContext() {
    return context;
  }

  /** The result columns; empty for statements that return none. */
  public ColumnList<Expression> getColumns() {
    return new ColumnList<Expression>();
  }

  public Condition getWhere() {
    return null;
  }

  public void setWhere(Condition where) {
    throw new IllegalStateException(getClass().getSimpleName() + " has no WHERE clause");
  }

  public TableRef getFrom() {
    return null;
  }

  public void setFrom(TableRef from) {
    throw new IllegalStateException(getClass().getSimpleName() + " has no FROM clause");
  }

  public void validate(ValidationContext context) throws Exception {
  }

  public void execute(Engine engine) throws Exception {
    throw new UnsupportedOperationException(getClass().getSimpleName());
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  protected void copyFrom(Statement source) {
    context = source.context;
  }
}
