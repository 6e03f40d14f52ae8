package CyvaRix;

/** NOT inner. */
public class NotCondition extends Condition {
  private final Expression inner;

  public NotCondition(Expression inner) {
    this.inner = inner;
  }

  public Expression getInner() {
    return inner;
  }
}
