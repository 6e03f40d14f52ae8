package CyvaRix;

/** One action of ALTER TABLE (ADD COLUMN, ADD CONSTRAINT, ADD FOREIGN KEY ...). */
public abstract class AlterTableAction {
  private final AlterActionType actionType;
  private final ColumnList<ColumnSpec> columns;
  // flags as the subclasses pass them; AddColumnCommand calls them add_only and don_t_care
  private final boolean[] flags;

  protected AlterTableAction(AlterActionType actionType) {
    this(actionType, new ColumnList<ColumnSpec>(), false, false, false);
  }

  protected AlterTableAction(AlterActionType actionType, ColumnList<ColumnSpec> columns,
      boolean flag1, boolean flag2, boolean flag3) {
    this.actionType = actionType;
    this.columns = columns;
    this.flags = new boolean[] {flag1, flag2, flag3};
  }

  public AlterActionType getActionType() {
    return actionType;
  }

  /** The column definitions the action adds or changes. */
  public ColumnList<?> getColumns() {
    return columns;
  }
}
