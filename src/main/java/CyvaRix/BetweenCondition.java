package CyvaRix;

/** operand [NOT] BETWEEN lower AND upper. */
public class BetweenCondition extends Condition {
  /** 1 BETWEEN 1 AND 0: a condition no row meets. */
  public static final BetweenCondition ALWAYS_FALSE = new BetweenCondition(new Literal(ValueType.NUMBER, "1"),
      new Literal(ValueType.NUMBER, "1"), new Literal(ValueType.NUMBER, "0"), false);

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
