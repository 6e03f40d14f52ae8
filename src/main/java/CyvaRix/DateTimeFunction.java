package CyvaRix;

// GETDATE(): the local date and time now.
public class DateTimeFunction extends BaseFunction {
    public DateTimeFunction() {
        super("GETDATE", java.sql.Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        checkArgs(args);
        return ResultValue.now();
    }
}
