/*
 * Implements ISDATE: returns 1 when the first argument parses as a date-time value and 0
 * otherwise, including null or empty input; a non-empty second argument is used as the culture for
 * parsing.
 */
package CyvaRix;

import java.sql.Types;

@SuppressWarnings("boxing")
public class IsDateFunction extends BaseFunction {

	public IsDateFunction() {
		super("ISDATE", Types.INTEGER, 1, 2);
	}

	@Override
	public Object evaluate(EvalContext ec, Object[] args) throws Exception {
		checkArgs(args);
		if (isNull(args[0])) {
			return 0;
		}
		String value = ValueConverter.asString(args[0], null);
		String culture = "";
		if (args.length > 1) {
			culture = ValueConverter.asString(args[1], null);
		}
		if (value != null && value.length() > 0) {
			int retVal;
			try {
				if (culture != null && culture.length() > 0) {
					// Only success matters; the parsed value is discarded, and any exception
					// yields 0.
					ResultValue.parseWithFormat(value, culture, false, true);
				} else {
					ResultValue.parse(value);
				}
				retVal = 1;
			} catch (Exception ex) {
				retVal = 0;
			}
			return retVal;
		} else {
			return 0;
		}
	}
}
