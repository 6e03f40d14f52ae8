package CyvaRix;

/** RENAME [COLUMN] old TO new of ALTER TABLE. */
public final class RenameColumnAction extends AlterTableAction {
  private final ColumnSpec oldColumn;
  private final ColumnSpec newColumn;

  public RenameColumnAction(ColumnSpec oldColumn, ColumnSpec newColumn) {
    super(AlterActionType.RENAME_COLUMN);
    this.oldColumn = oldColumn;
    this.newColumn = newColumn;
  }

  public ColumnSpec getOldColumn() {
    return oldColumn;
  }

  public ColumnSpec getNewColumn() {
    return newColumn;
  }
}
