/*
 * Declares a function named _ROW_NUMBER_ of SQL INTEGER type; its evaluate ignores its arguments,
 * returns -1, and reports itself as non-deterministic.
 */
package CyvaRix;

import java.sql.Types;

public class RowNumberColumn extends BaseFunction
{
    public RowNumberColumn() {
        super("_ROW_NUMBER_", Types.INTEGER, 0, 1);
    }
    
    @Override
    public Object evaluate(final EvalContext context, final Object[] args) throws Exception {
        return -1;
    }
    
    @Override
    public boolean isDeterministic() {
        return false;
    }
}
