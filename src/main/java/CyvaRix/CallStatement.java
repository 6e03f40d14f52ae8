package CyvaRix;

/** EXEC name @p = v, ... or CALL name(args): a stored procedure call. */
public class CallStatement extends Statement {
  private final QueryKind kind;
  private final TableRef target;
  private final ColumnList<Expression> arguments;

  public CallStatement(QueryKind kind, TableRef target, ColumnList<Expression> arguments, ParserContext context) {
    super(context);
    this.kind = kind;
    this.target = target;
    this.arguments = arguments;
  }

  public QueryKind getKind() {
    return kind;
  }

  /** The procedure called. */
  public TableRef getTarget() {
    return target;
  }

  /** EXEC: NamedArgument items; CALL: the positional expressions. */
  public ColumnList<Expression> getArguments() {
    return arguments;
  }
}
