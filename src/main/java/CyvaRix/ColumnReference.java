package CyvaRix;

/** A column as written, not yet bound to a table: [qualifier.]name, or [qualifier.]* . */
public class ColumnReference extends Expression {
  private final String qualifier;
  private final String columnName;

  public ColumnReference(String qualifier, String columnName) {
    this.qualifier = qualifier;
    this.columnName = columnName;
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
