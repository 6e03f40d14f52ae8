/*
 * Holds one ALTER TABLE action that adds a foreign key: the local columns, the referenced table
 * and the referenced columns, all set once in the constructor.
 */
package CyvaRix;

public class AddForeignKeyAction extends AlterTableAction {
	private final TableRef table;
	private final ColumnList<Expression> columns;
	private final ColumnList<Expression> refColumns;

	public AddForeignKeyAction(
			ColumnList<Expression> columns,
            TableRef table,
            ColumnList<Expression> refColumns) {
		// The base class gets an empty column-spec list and three false flags, because this action
		// keeps its own data in the three fields.
		super(AlterActionType.ADD_FOREIGN_KEY, new ColumnList<ColumnSpec>(), false, false, false);
		this.columns = columns;
		this.table = table;
		this.refColumns = refColumns;
	}

	public ColumnList<Expression> getColumns() {
		return columns;
	}

	public TableRef getTable() {
		return table;
	}

	public ColumnList<Expression> getRefColumns() {
		return refColumns;
	}
}
