package CyvaRix;

public final class AddConstraintStatement extends AlterTableAction
{
    private final TableRef table;
    private final ConstraintSpec column;

    public AddConstraintStatement(ConstraintSpec column)
    {
        this(null, column);
    }

    public AddConstraintStatement(TableRef table, ConstraintSpec column)
    {
        super(AlterActionType.ADD_CONSTRAINT);
        this.table = table;
        this.column = column;
    }

    public ConstraintSpec getColumn()
    {
        return column;
    }

    public TableRef getTable()
    {
        return table;
    }
}
