package CyvaRix;

import java.util.List;

/** Flattens nested concatenations: a || b || c, read as CONCAT(CONCAT(a, b), c), becomes CONCAT(a, b, c). */
public class ConcatFlattener extends BaseQueryVisitor {

  public ConcatFlattener(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    SelectStatement select = resolvedSelect(statement, selectScope, scope);
    if (select == null)
      return;
    mapItemsAndWhere(select, ConcatFlattener::flatten);
  }

  private static Expression flatten(Expression e) {
    return QueryRewriteUtil.transform(e, node -> {
      if (!isConcat(node))
        return node;
      ColumnList<Expression> args = new ColumnList<Expression>();
      for (Expression arg : ((FunctionCall) node).getArguments()) {
        if (isConcat(arg) && !arg.hasAlias())
          args.addAll(((FunctionCall) arg).getArguments());
        else
          args.add(arg);
      }
      FunctionCall flat = new FunctionCall(node.getName(), args, false);
      flat.setAlias(node.getAlias());
      return flat;
    });
  }

  private static boolean isConcat(Expression e) {
    return e instanceof FunctionCall && "CONCAT".equalsIgnoreCase(e.getName());
  }
}
