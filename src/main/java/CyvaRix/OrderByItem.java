package CyvaRix;

/** expression [ASC|DESC] of ORDER BY. */
public class OrderByItem {
  private final Expression expression;
  private final SortOrder order;

  public OrderByItem(Expression expression, SortOrder order) {
    this.expression = expression;
    this.order = order;
  }

  public Expression getExpression() {
    return expression;
  }

  public SortOrder getOrder() {
    return order;
  }

  /** The name of the sorted expression (a column's name). */
  public String getName() {
    return expression.getName();
  }
}
