package CyvaRix;

/** A column bound to the table it is read from. */
public class ResolvedColumn extends ColumnReference {

  public ResolvedColumn(String name) {
    this((String) null, name);
  }

  public ResolvedColumn(String tableName, String name) {
    super(tableName, name);
  }

  /** A column of the table of a bound column. */
  public ResolvedColumn(QueryColumn table, String name) {
    super(table.getTable(), name);
  }

  public String getTableName() {
    return getQualifierName();
  }
}
