package CyvaRix;

/** CONSTRAINT name PRIMARY KEY|UNIQUE (columns). */
public final class ConstraintSpec {
  private final String name;
  private final String type;
  private final ColumnList<String> columns;

  public ConstraintSpec(String name, String type, ColumnList<String> columns) {
    this.name = name;
    this.type = type;
    this.columns = columns;
  }

  public String getName() {
    return name;
  }

  /** "PRIMARY KEY" or "UNIQUE". */
  public String getType() {
    return type;
  }

  public ColumnList<String> getColumns() {
    return columns;
  }
}
