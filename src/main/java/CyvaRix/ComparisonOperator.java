package CyvaRix;

public enum ComparisonOperator {
  EQUAL("="),
  NOT_EQUAL("<>"),
  BIGGER(">"),
  BIGGER_EQUAL(">="),
  SMALLER("<"),
  SMALLER_EQUAL("<="),
  LIKE("LIKE"),
  NOT_LIKE("NOT LIKE"),
  IN("IN"),
  NOT_IN("NOT IN"),
  IS("IS"),
  IS_NOT("IS NOT"),
  NONE("");

  private final String sql;

  ComparisonOperator(String sql) {
    this.sql = sql;
  }

  /** The operator as written in SQL. */
  public String getSql() {
    return sql;
  }
}
