package CyvaRix;

/** operand [NOT] BETWEEN lower AND upper. */
public class BetweenCondition extends Condition {
  private final Expression operand;
  private final Expression lower;
  private final Expression upper;
  private final boolean negated;

  public BetweenCondition(Expression operand, Expression lower, Expression upper, boolean negated) {
    this.operand = operand;
    this.lower = lower;
    this.upper = upper;
    this.negated = negated;
  }

  public Expression getOperand() {
    return operand;
  }

  public Expression getLower() {
    return lower;
  }

  public Expression getUpper() {
    return upper;
  }

  public boolean isNegated() {
    return negated;
  }
}
