package CyvaRix;

/** ALTER TABLE name action, action ... */
public class AlterTableStatement extends Statement {
  private final TableRef table;
  private final ColumnList<AlterTableAction> actions;

  public AlterTableStatement(TableRef table, ColumnList<AlterTableAction> actions, ParserContext context) {
    super(context);
    this.table = table;
    this.actions = actions;
  }

  public TableRef getTable() {
    return table;
  }

  public ColumnList<AlterTableAction> getActions() {
    return actions;
  }
}
