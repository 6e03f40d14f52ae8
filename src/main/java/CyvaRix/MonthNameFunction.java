/*
 * Implements MONTHNAME for one argument, giving the English month name, or null for a null
 * argument or one whose text is empty.
 */
package CyvaRix;

import java.sql.Types;

public class MonthNameFunction extends BaseFunction {

    private static String[] MONTH_NAMES = { "January", "February", "March",
                    "April", "May", "June", "July", "August", "September",
                    "October", "November", "December" };

    public MonthNameFunction() {
        super("MONTHNAME", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] parameters) throws Exception {
        checkArgs(parameters);
        if (!isNull(parameters[0])) {
            String value = ValueConverter.asString(parameters[0], null);
            // An argument whose string form is empty yields null and is never converted to a date.
            if (value.length() > 0) {
                ResultValue day = null;
                if (parameters[0] instanceof ResultValue) day = (ResultValue) parameters[0];
                else day = ValueConverter.toDate(parameters[0], null);
                // getMonth is treated as one-based: month 3 reads MONTH_NAMES[2], March.
                return MONTH_NAMES[day.getMonth() - 1];
            }
        }
        return null;
    }

}
