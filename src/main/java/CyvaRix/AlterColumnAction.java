package CyvaRix;

/** ALTER [COLUMN] name type or DROP [COLUMN] name of ALTER TABLE. */
public final class AlterColumnAction extends AlterTableAction {
  public AlterColumnAction(AlterActionType type, ColumnList<ColumnSpec> columns) {
    super(type, columns, false, false, false);
  }
}
