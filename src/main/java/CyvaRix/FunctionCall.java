package CyvaRix;

/**
 * name([DISTINCT] args). Operators are calls too: + - * / % CONCAT (||), NEGATE (unary -),
 * and CASE, whose arguments are when1, then1, when2, then2, ... [, else]
 * (CASE x WHEN a is read as the comparison x = a).
 */
public class FunctionCall extends Expression {
  private final String name;
  private final ColumnList<Expression> arguments;
  private final boolean distinct;

  public FunctionCall(String name, ColumnList<Expression> arguments, boolean distinct) {
    this.name = name;
    this.arguments = arguments;
    this.distinct = distinct;
  }

  @Override
  public String getName() {
    return name;
  }

  public ColumnList<Expression> getArguments() {
    return arguments;
  }

  /** The name a call's column gets without an alias: the function's name. */
  public static String defaultAlias(String name, ColumnList<Expression> arguments) {
    return name;
  }

  public boolean isDistinct() {
    return distinct;
  }

  @Override
  public boolean isConstant() {
    for (Expression arg : arguments)
      if (!arg.isConstant())
        return false;
    return !arguments.isEmpty();
  }
}
