package CyvaRix;

/** A statement that returns rows: a SELECT or a set operation of two queries. */
public abstract class QueryStatement extends Statement {
  private ColumnList<OrderByItem> orderBy = new ColumnList<OrderByItem>();
  private int limit = -1;
  private int offset = 0;
  private ParameterList parameters;

  protected QueryStatement(ParserContext context) {
    super(context);
  }

  /** The values the statement is run with (set by the engine when it traces the run). */
  public ParameterList getParameters() {
    return parameters;
  }

  public void setParameters(ParameterList parameters) {
    this.parameters = parameters;
  }

  public boolean isSelect() {
    return this instanceof SelectStatement;
  }

  public ColumnList<Expression> getSelectList() {
    return getColumns();
  }

  public TableRef getFromTable() {
    return getFrom();
  }

  public ColumnList<OrderByItem> getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(ColumnList<OrderByItem> orderBy) {
    this.orderBy = orderBy;
  }

  /** The LIMIT, or -1 when there is none. */
  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  /** The OFFSET, 0 when there is none. */
  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }
}
