package CyvaRix;

/** Reads the columns of one table from another: a column of from becomes the same column of to. */
public final class TableSubstitution {
  private final TableRef from;
  private final TableRef to;

  public TableSubstitution(TableRef from, TableRef to) {
    this.from = from;
    this.to = to;
  }

  /** The column of the new table when the column (named with its table, or bound to it) is of the old one. */
  public ColumnReference apply(ColumnReference c) {
    String qualifier = c.getQualifierName();
    boolean of = qualifier != null ? SelectResolver.names(from, qualifier)
        : c.getQualifier() != null && c.getQualifier().getTable() != null && SelectResolver.names(from, c.getQualifier().getTable());
    if (!of)
      return c;
    ColumnReference moved = new ColumnReference(to.getAlias() != null ? to.getAlias() : to.getTableName(), c.getColumnName());
    moved.setAlias(c.getAlias());
    return moved;
  }
}
