package CyvaRix;

/**
 * Rewrites the expressions of a query bottom-up: its select items, WHERE and HAVING (of each UNION side). A
 * subclass overrides the node, expression or condition step.
 */
public class ExpressionRewriter {

  public void rewrite(Statement statement) throws Exception {
    if (statement instanceof CompoundStatement) {
      rewrite(((CompoundStatement) statement).getLeft());
      rewrite(((CompoundStatement) statement).getRight());
      return;
    }
    if (!(statement instanceof SelectStatement))
      return;
    SelectStatement select = (SelectStatement) statement;
    ColumnList<Expression> columns = new ColumnList<Expression>();
    for (Expression item : select.getColumns()) {
      Expression rewritten = rewriteExpression(item);
      if (rewritten != item && item.hasAlias()) {
        rewritten = (Expression) rewritten.clone();
        rewritten.setAlias(item.getAlias());
      }
      columns.add(rewritten);
    }
    select.setColumns(columns);
    select.setWhere(rewriteCondition(select.getWhere()));
    select.setHaving(rewriteCondition(select.getHaving()));
  }

  /** A node with the arguments of a call rewritten. */
  protected Expression rewriteNode(Expression node) throws Exception {
    if (!(node instanceof FunctionCall))
      return node;
    FunctionCall call = (FunctionCall) node;
    ColumnList<Expression> args = new ColumnList<Expression>();
    boolean changed = false;
    for (Expression arg : call.getArguments()) {
      Expression rewritten = rewriteNode(arg);
      changed |= rewritten != arg;
      args.add(rewritten);
    }
    if (!changed)
      return node;
    FunctionCall copy = new FunctionCall(call.getName(), args, call.isDistinct());
    copy.setAlias(call.getAlias());
    return copy;
  }

  protected Expression rewriteExpression(Expression expression) throws Exception {
    return rewriteNode(expression);
  }

  protected Condition rewriteCondition(Condition condition) throws Exception {
    return condition == null ? null : (Condition) rewriteNode(condition);
  }
}
