package CyvaRix;

/**
 * A column a name of a statement is bound to: its name (* for all columns of the table) and the FROM table it
 * belongs to, named as the statement names it (alias, else table name). Null table: not a column of the FROM.
 */
public class QueryColumn {
  private final String name;
  private final TableRef table;

  public QueryColumn(String name, TableRef table) {
    this.name = name;
    this.table = table;
  }

  /** A placeholder column of no table. */
  public static QueryColumn named(String name) {
    return new QueryColumn(name, null);
  }

  /** A select list of the column; a placeholder selects the constant 1 under its name. */
  public ColumnList<Expression> toList() {
    Expression item = table == null ? new Literal(ValueType.NUMBER, "1") : new ColumnReference(this);
    item.setAlias(name);
    return new ColumnList<Expression>(java.util.List.of(item));
  }

  public String getName() {
    return name;
  }

  /** The qualifier of the column: the table's alias, else its name. */
  public String getTable() {
    return table == null ? null : table.getAlias() != null ? table.getAlias() : table.getTableName();
  }

  public String getTableName() {
    return table == null ? null : table.getTableName();
  }

  public String getCatalog() {
    return table == null ? null : table.getCatalog();
  }

  public String getSchema() {
    return table == null ? null : table.getSchema();
  }

  /** All columns of a base table. */
  public boolean isStar() {
    return "*".equals(name) && table != null && !table.isDerived() && table.getUnpivot() == null;
  }

  /** All columns of a derived table. */
  public boolean isSubquery() {
    return "*".equals(name) && isDerived();
  }

  public boolean isDerived() {
    return table != null && table.isDerived();
  }

  public QueryStatement getSubquery() {
    return table == null ? null : table.getSubquery();
  }
}
