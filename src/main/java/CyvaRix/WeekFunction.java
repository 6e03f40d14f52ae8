package CyvaRix;

import java.sql.Types;

/**
 * This function returns the last day of the week of the given date,
 * optionally moved forward by the number of weeks given as the second
 * parameter.
 *
 */
public class WeekFunction extends BaseFunction {

    /**
     * Constructs a LDWEEK function.
     */
    public WeekFunction() {
        // Takes one or two arguments and returns a DATE.
        super("LDWEEK", Types.DATE, 1, 2);
    }

    /**
     * Handles the LDWEEK function evaluation.
     *
     * @param ctx the evaluation context
     * @param args the arguments to the function
     * @return the value of the evaluation
     * @throws Exception when there is a problem evaluating the function
     */
    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        checkArgs(args);

        // ResultValue.today() is passed as the fallback date.
        ResultValue value = toDate(ctx, args[0], ResultValue.today());

        int dayOfWeek = value.getDayOfWeek();

	// Moves forward to day 6 in getDayOfWeek's numbering, e.g. day 2 moves 4 days ahead.
	int diff = 6 - dayOfWeek;
        value.addDays(diff);

        if (args.length >= 2) {
            // Weeks are turned into days, e.g. 2 gives 14. A negative count moves back, and an
            // argument that does not convert counts as 0.
            int offset = 7 * ValueConverter.toInt(args[1], 0);
            value.addDays(offset);
        }

        // Rebuilt from year, month and day only.
        return new ResultValue(value.getYear(), value.getMonth(),
                value.getDay());
    }
}
