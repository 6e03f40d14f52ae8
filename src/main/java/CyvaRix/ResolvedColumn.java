package CyvaRix;

/** A column bound to the table it is read from. */
public class ResolvedColumn extends Expression {
  private final String tableName;
  private final String name;

  public ResolvedColumn(String name) {
    this(null, name);
  }

  public ResolvedColumn(String tableName, String name) {
    this.tableName = tableName;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getTableName() {
    return tableName;
  }
}
