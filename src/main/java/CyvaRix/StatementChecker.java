package CyvaRix;

/** Checks whether a query has a * or t.* to expand: in its select list or that of a UNION side. */
public class StatementChecker {
  private boolean valid;

  public void check(Statement statement) {
    if (statement instanceof CompoundStatement) {
      check(((CompoundStatement) statement).getLeft());
      check(((CompoundStatement) statement).getRight());
    } else if (statement instanceof SelectStatement) {
      for (Expression e : statement.getColumns())
        valid |= e instanceof ColumnReference && ((ColumnReference) e).isStar();
    }
  }

  public boolean isValid() {
    return valid;
  }
}
