package CyvaRix;

/** Looks up no columns: each FROM table is in scope as table.* (only the base tables, when asked so). */
public class NoOpColumnProvider implements ColumnProvider {
  private final boolean baseTablesOnly;

  public NoOpColumnProvider(boolean baseTablesOnly) {
    this.baseTablesOnly = baseTablesOnly;
  }

  @Override
  public ColumnList<QueryColumn> getColumns(TableRef table) {
    ColumnList<QueryColumn> columns = new ColumnList<QueryColumn>();
    if (!baseTablesOnly || !table.isDerived())
      columns.add(new QueryColumn("*", table));
    return columns;
  }
}
