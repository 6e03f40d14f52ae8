package CyvaRix;

/**
 *
 * Implements the AddColumn command.
 *
 *
 */
public final class AddColumnCommand
    extends AlterTableAction {

  /**
   * Creates a new AddColumn statement.
   *
   * @param columns The columns to be added to the table.
   */
  public AddColumnCommand(ColumnList<ColumnSpec> columns, boolean don_t_care, boolean add_only) {
    // The superclass receives add_only before don_t_care, the reverse of this constructor's
    // parameter order.
    super(AlterActionType.ADD_COLUMN, columns, add_only, don_t_care, false);
  }
}
