package CyvaRix;

/** A term of a filter tree: a condition, or the terms below it joined with an operator. */
public class FilterTerm {
  private final Expression expression;

  public FilterTerm(Expression expression) {
    this.expression = expression;
  }

  public Expression toExpression() {
    return expression;
  }
}
