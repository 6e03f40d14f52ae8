package CyvaRix;

/** A column as written, not yet bound to a table: [qualifier.]name, or [qualifier.]* . */
public class ColumnReference extends Expression {
  private final String qualifier;
  private final String columnName;
  private QueryColumn bound;

  public ColumnReference(String qualifier, String columnName) {
    this.qualifier = qualifier;
    this.columnName = columnName;
  }

  /** A blank reference: * of whatever FROM holds. */
  public ColumnReference() {
    this(null, "*");
  }

  /** The column named by a bound column, bound to it. */
  public ColumnReference(QueryColumn column) {
    this(column.getTable(), column.getName());
    bound = column;
  }

  /** table.* */
  public ColumnReference(TableRef table) {
    this(table.getAlias() != null ? table.getAlias() : table.getTableName(), "*");
  }

  /** The column the name was bound to by the statement's resolver; null for * or before binding. */
  @Override
  public QueryColumn getQualifier() {
    return bound;
  }

  public void bind(QueryColumn column) {
    bound = column;
  }

  /** The table of the qualifier, as a reference by alias; null for an unqualified name. */
  public TableRef getTable() {
    return qualifier == null ? null : TableRef.forAlias(qualifier).build();
  }

  /** The table alias or [catalog.][schema.]table before the column, or null. */
  public String getQualifierName() {
    return qualifier;
  }

  public String getColumnName() {
    return columnName;
  }

  @Override
  public String getName() {
    return columnName;
  }

  public boolean isStar() {
    return "*".equals(columnName);
  }
}
