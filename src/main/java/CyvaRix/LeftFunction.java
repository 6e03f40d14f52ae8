package CyvaRix;

import java.sql.Types;

/**
 * The LEFT function returns the given number of characters from the left side of given string.
 */
public class LeftFunction extends BaseFunction {

    /**
     * Constructs the instance.
     */
    public LeftFunction() {
        super("LEFT", Types.VARCHAR, 2, 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object evaluate(EvalContext context, Object[] args)
            throws Exception {
        checkArgs(args);
        // A null string or count yields null before any conversion.
        if (isNull(args[0]) || isNull(args[1])) {
            return null;
        }

        String sval = ValueConverter.asString(args[0], null);
        int cnt = ValueConverter.toInt(args[1], 0);
        // Zero passes and gives an empty string; only negatives are rejected.
        if (cnt < 0) {
            throw ErrorFactory.create("Function", ErrorFactory.format("The count value requires a positive number."), new Object[0]);
        }
        // A count past the end is clipped: LEFT('abc', 2) is 'ab' and LEFT('abc', 5) is 'abc'.
        return sval.substring(0, Math.min(sval.length(), cnt));
    }
}
