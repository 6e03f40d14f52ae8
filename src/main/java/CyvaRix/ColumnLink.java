package CyvaRix;

/** The join of a table to what stands left of it: kind, the joined table, ON condition, USING columns. */
public final class ColumnLink {
  private final JoinType kind;
  private final TableRef table;
  private final Condition condition;
  private final ColumnList<String> columns;

  public ColumnLink(JoinType kind, TableRef table, Condition condition, ColumnList<String> columns) {
    this.kind = kind;
    this.table = table;
    this.condition = condition;
    this.columns = columns;
  }

  public JoinType getKind() {
    return kind;
  }

  public TableRef getTable() {
    return table;
  }

  public Condition getCondition() {
    return condition;
  }

  public ColumnList<String> getColumns() {
    return columns;
  }
}
