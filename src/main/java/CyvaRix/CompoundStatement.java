package CyvaRix;

/** left UNION [ALL] right; ORDER BY, LIMIT and OFFSET apply to the whole. */
public class CompoundStatement extends QueryStatement {
  private QueryStatement left;
  private QueryStatement right;
  private SetOperator operator = SetOperator.UNION;

  public CompoundStatement(QueryStatement left, ParserContext context) {
    super(context);
    this.left = left;
  }

  public QueryStatement getLeft() {
    return left;
  }

  public QueryStatement getRight() {
    return right;
  }

  public void setRight(QueryStatement right) {
    this.right = right;
  }

  public SetOperator getOperator() {
    return operator;
  }

  public void setOperator(SetOperator operator) {
    this.operator = operator;
  }

  /** The result columns are named by the left side. */
  @Override
  public ColumnList<Expression> getColumns() {
    return left.getColumns();
  }
}
