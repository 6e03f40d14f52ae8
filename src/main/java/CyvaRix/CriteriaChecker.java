package CyvaRix;

/** Checks what NOT stands before in the criteria of a query: a condition, not a number, text or arithmetic. */
public class CriteriaChecker {

  public void check(QueryRequest request) throws Exception {
    for (SelectStatement select : new TableExpression(request.getStatement()).getSelects()) {
      check(select.getWhere());
      check(select.getHaving());
    }
  }

  private static void check(Expression e) throws Exception {
    if (e == null)
      return;
    if (e instanceof NotCondition) {
      Expression inner = ((NotCondition) e).getInner();
      boolean value = inner instanceof Literal && (((Literal) inner).getType() == ValueType.NUMBER
          || ((Literal) inner).getType() == ValueType.STRING)
          || inner instanceof FunctionCall && java.util.Set.of("+", "-", "*", "/", "%", "NEGATE", "CONCAT").contains(inner.getName());
      if (value)
        throw ErrorFactory.create(new ErrorMessage(Messages.format("NOT needs a condition, not {0}.",
            IdentifierFormatter.getInstance().format(inner))));
    }
    for (Expression child : BaseTableSource.children(e))
      check(child);
  }
}
