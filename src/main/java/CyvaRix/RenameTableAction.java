package CyvaRix;

/** RENAME TO table of ALTER TABLE. */
public final class RenameTableAction extends AlterTableAction {
  private final TableRef table;

  public RenameTableAction(TableRef table) {
    super(AlterActionType.RENAME_TABLE);
    this.table = table;
  }

  /** The new name. */
  public TableRef getTable() {
    return table;
  }
}
