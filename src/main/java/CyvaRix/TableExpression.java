package CyvaRix;

/** A statement as the table-level checks and rewrites see it: its query (each UNION side) and the query's criteria. */
public class TableExpression {
  private final Statement statement;

  public TableExpression(Statement statement) {
    this.statement = statement;
  }

  public Statement getStatement() {
    return statement;
  }

  /** The SELECTs of the statement: the statement, or the sides of its UNIONs. */
  public java.util.List<SelectStatement> getSelects() {
    java.util.List<SelectStatement> selects = new java.util.ArrayList<SelectStatement>();
    collect(statement, selects);
    return selects;
  }

  private static void collect(Statement s, java.util.List<SelectStatement> selects) {
    if (s instanceof CompoundStatement) {
      collect(((CompoundStatement) s).getLeft(), selects);
      collect(((CompoundStatement) s).getRight(), selects);
    } else if (s instanceof SelectStatement) {
      selects.add((SelectStatement) s);
    }
  }
}
