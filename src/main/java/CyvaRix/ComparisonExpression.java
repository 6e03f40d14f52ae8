package CyvaRix;

/**
 * left op right for =, <>, <, <=, >, >=, [NOT] LIKE, IS [NOT] NULL (right is the NULL literal)
 * and [NOT] IN (right is a ValueList or, for a subquery, a DelegatingNode).
 */
public class ComparisonExpression extends Condition {
  private final Expression left;
  private final ComparisonOperator operator;
  private final Expression right;

  public ComparisonExpression(Expression left, ComparisonOperator operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }

  public Expression getRight() {
    return right;
  }
}
