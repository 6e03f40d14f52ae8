/*
 * Implements the one-argument QUARTER function, returning an INTEGER. A null argument yields null;
 * otherwise the value is converted to a date and its month mapped to a quarter.
 */
package CyvaRix;

import java.sql.Types;

public class QuarterFunction extends BaseFunction {
    public QuarterFunction() {
        super("QUARTER", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext eval, Object[] parameters)
            throws Exception {
        checkArgs(parameters);

        if (isNull(parameters[0])) return null;

        ResultValue tmp = new ResultValue();
        ResultValue arg0 = ValueConverter.toDate(parameters[0], tmp);
        int month = arg0.getMonth();

        // Months 1 to 3 give 1, 4 to 6 give 2, 7 to 9 give 3 and 10 to 12 give 4. For example,
        // month 8 fails the first two tests and returns 3. A month of zero, below zero or above 12
        // raises an error.
        if (month > 0) {
            if (month <= 3) {
                return 1;
            } else if (month <= 6) {
                return 2;
            } else if (month <= 9) {
                return 3;
            } else if (month <= 12) {
                return 4;
            }

            throw ErrorFactory.create("Function", ErrorFactory.format("Month is not a valid value."), new Object[0]);
        }

        throw ErrorFactory.create("Function", ErrorFactory.format("Month is not a valid value."), new Object[0]);
    }
}
