package CyvaRix;

/** Where a target database is told to put NULLs in ORDER BY. */
public enum OrderSpec {
  DEFAULT(""),
  NULLS_FIRST(" NULLS FIRST"),
  NULLS_LAST(" NULLS LAST");

  private final String sql;

  OrderSpec(String sql) {
    this.sql = sql;
  }

  /** The text that follows an ORDER BY item's direction. */
  public String getSql() {
    return sql;
  }
}
