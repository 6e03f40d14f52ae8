package CyvaRix;

import java.sql.Types;

/**
 * Implements the SQL function SYSUTCDATETIME, which returns a value of JDBC type TIMESTAMP.
 */
public class SysUtcDateTimeFunction extends BaseFunction {

    public SysUtcDateTimeFunction() {
        super("SYSUTCDATETIME", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext evalContext, Object[] params) throws Exception {
        // The arguments are checked before the value is produced, so an invalid call fails before
        // any time is read.
        checkArgs(params);
        return ResultValue.getInstance().utcDateTime();
    }
}
