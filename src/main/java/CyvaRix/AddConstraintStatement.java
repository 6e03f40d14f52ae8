/*
 * Represents one ALTER TABLE action that adds a constraint, optionally tied to a target table; the
 * superclass records the action type as ADD_CONSTRAINT.
 */
package CyvaRix;

public final class AddConstraintStatement extends AlterTableAction
{
    private final TableRef table;
    private final ConstraintSpec constraint;

    public AddConstraintStatement(ConstraintSpec constraint)
    {
        // With only a constraint given, the table reference stays null, so getTable must be
        // expected to return null.
        this(null, constraint);
    }

    public AddConstraintStatement(TableRef table, ConstraintSpec constraint)
    {
        super(AlterActionType.ADD_CONSTRAINT);
        this.table = table;
        this.constraint = constraint;
    }

    public ConstraintSpec getConstraint()
    {
        return constraint;
    }

    public TableRef getTable()
    {
        return table;
    }
}
