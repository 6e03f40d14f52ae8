package CyvaRix;

/** SELECT [DISTINCT] columns FROM tables WHERE ... GROUP BY ... HAVING ... */
public class SelectStatement extends QueryStatement implements FormulaStatement {
  private boolean distinct;
  private ColumnList<Expression> columns = new ColumnList<Expression>();
  private ColumnList<TableRef> fromTables = new ColumnList<TableRef>();
  private Condition where;
  private ColumnList<Expression> groupBy = new ColumnList<Expression>();
  private Condition having;

  public SelectStatement(ParserContext context) {
    super(context);
  }

  public boolean isDistinct() {
    return distinct;
  }

  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  @Override
  public ColumnList<Expression> getColumns() {
    return columns;
  }

  /** The items of the select list: columns and formulas. */
  @Override
  public ColumnList<Expression> getItems() {
    return columns;
  }

  public void setColumns(ColumnList<Expression> columns) {
    this.columns = columns;
  }

  /** The FROM list as written: one entry per comma-separated table (a join is one entry). */
  public ColumnList<TableRef> getFromTables() {
    return fromTables;
  }

  public void setFromTables(ColumnList<TableRef> fromTables) {
    this.fromTables = fromTables;
  }

  /** The first (after the join rewrite: the only) FROM entry, or null without FROM. */
  @Override
  public TableRef getFrom() {
    return fromTables.isEmpty() ? null : fromTables.get(0);
  }

  @Override
  public void setFrom(TableRef from) {
    fromTables = new ColumnList<TableRef>();
    if (from != null)
      fromTables.add(from);
  }

  @Override
  public Condition getWhere() {
    return where;
  }

  @Override
  public void setWhere(Condition where) {
    this.where = where;
  }

  public ColumnList<Expression> getGroupBy() {
    return groupBy;
  }

  public void setGroupBy(ColumnList<Expression> groupBy) {
    this.groupBy = groupBy;
  }

  public Condition getHaving() {
    return having;
  }

  public void setHaving(Condition having) {
    this.having = having;
  }
}
