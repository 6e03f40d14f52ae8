package CyvaRix;

import java.util.List;

/**
 * The worker of a rule: visit(statement, selectScope, scope) walks a query (both sides of a UNION) and rewrites it.
 * traverse is the entry that doesn't throw: an error goes to the error list.
 */
public abstract class BaseQueryVisitor {
  protected final BaseQueryVisitor parent;
  protected final List<Exception> errors;

  protected BaseQueryVisitor(BaseQueryVisitor parent, List<Exception> errors) {
    this.parent = parent;
    this.errors = errors;
  }

  public abstract void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception;

  /** Visits both sides of a UNION; a SELECT comes back with its names resolved, for the caller to rewrite. */
  protected SelectStatement resolvedSelect(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    if (statement instanceof CompoundStatement) {
      visit(((CompoundStatement) statement).getLeft(), selectScope, scope);
      visit(((CompoundStatement) statement).getRight(), selectScope, scope);
    }
    if (!(statement instanceof SelectStatement))
      return null;
    new SelectResolver(this, errors, selectScope, scope).resolve(statement);
    return (SelectStatement) statement;
  }

  /** Puts each select item and the WHERE through f. */
  protected static void mapItemsAndWhere(SelectStatement select, java.util.function.UnaryOperator<Expression> f) {
    ColumnList<Expression> columns = new ColumnList<Expression>();
    for (Expression e : select.getColumns())
      columns.add(f.apply(e));
    select.setColumns(columns);
    select.setWhere((Condition) f.apply(select.getWhere()));
  }

  public void traverse(Statement statement, SelectScope selectScope, Scope scope) {
    try {
      visit(statement, selectScope, scope);
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
