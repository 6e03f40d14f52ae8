package CyvaRix;

/** @name = value, an argument of EXEC. */
public class NamedArgument extends Expression {
  private final String name;
  private final Expression value;

  public NamedArgument(String name, Expression value) {
    this.name = name;
    this.value = value;
  }

  /** The parameter name, without the @. */
  @Override
  public String getName() {
    return name;
  }

  public Expression getValueExpression() {
    return value;
  }
}
