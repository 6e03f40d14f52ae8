package CyvaRix;

/** Builds a condition from terms added one by one, joined with AND; adding null starts over. */
public class ExpressionBuilder {
  private Expression current;

  public ExpressionBuilder(Expression initial) {
    current = initial;
  }

  public void add(Object term) {
    Expression e = (Expression) term;
    current = e == null ? null : current == null ? e : new LogicalCondition(current, LogicalOperator.And, e);
  }

  protected ExpressionBuilder copy() {
    return new ExpressionBuilder(current);
  }

  protected void reset() {
    current = null;
  }

  public boolean isEmpty() {
    return current == null;
  }

  public Expression build() {
    return current;
  }
}
