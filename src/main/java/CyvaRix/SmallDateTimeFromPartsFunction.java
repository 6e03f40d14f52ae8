/*
 * SQL function SMALLDATETIMEFROMPARTS with a TIMESTAMP result type. evaluate converts five
 * arguments (year, month, day, hour and minute) to ints and checks their ranges. It then builds a
 * ResultValue with seconds set to 0.
 */
package CyvaRix;

import java.sql.Types;

public class SmallDateTimeFromPartsFunction extends BaseFunction {
	public SmallDateTimeFromPartsFunction() {
		super("SMALLDATETIMEFROMPARTS", Types.TIMESTAMP, 5, 5);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		this.checkArgs(args);

		int year;
		try {
			// Each part is converted in its own try, so a failed conversion reports the part that
			// is bad.
			year = ValueConverter.toInt(args[0], 0);
		} catch (Exception e) {
			throw ErrorFactory.create("Function", ErrorFactory.format("Year is not a valid value."), new Object[0]);
		}

		int month;
		try {
			month = ValueConverter.toInt(args[1], 0);
		} catch (Exception e) {
			throw ErrorFactory.create("Function", ErrorFactory.format("Month is not a valid value."), new Object[0]);
		}

		int day;
		try {
			day = ValueConverter.toInt(args[2], 0);
		} catch (Exception e) {
			throw ErrorFactory.create("Function", ErrorFactory.format("Day is not a valid value."), new Object[0]);
		}

		int hour;
		try {
			hour = ValueConverter.toInt(args[3], 0);
		} catch (Exception e) {
			throw ErrorFactory.create("Function", ErrorFactory.format("Hour is not a valid value."), new Object[0]);
		}

		int minute;
		try {
			minute = ValueConverter.toInt(args[4], 0);
		} catch (Exception e) {
			throw ErrorFactory.create("Function", ErrorFactory.format("Minutes is not a valid value."), new Object[0]);
		}

		// Checks run in the order year, month, day, hour, minute, so only the first bad part is
		// reported. Year only has to be zero or more.
		if (year < 0) {
			throw ErrorFactory.create("Function", ErrorFactory.format("Year is not a valid value."), new Object[0]);
		} else if (month >= 1 && month <= 12) {
			// The day limit comes from YearMonth.lengthOfMonth, which counts leap years:
			// 2024-02-29 passes, while 2023-02-29 gets the day message.
			if (day >= 1 && day <= java.time.YearMonth.of(year, month).lengthOfMonth()) {
				if (hour >= 0 && hour <= 23) {
					if (minute >= 0 && minute <= 59) {
						return new ResultValue(year, month, day, hour, minute, 0);
					} else {
						throw ErrorFactory.create("Function", ErrorFactory.format("Minutes is not a valid value."), new Object[0]);
					}
				} else {
					throw ErrorFactory.create("Function", ErrorFactory.format("Hour is not a valid value."), new Object[0]);
				}
			} else {
				throw ErrorFactory.create("Function", ErrorFactory.format("Day is not a valid value."), new Object[0]);
			}
		} else {
			throw ErrorFactory.create("Function", ErrorFactory.format("Month is not a valid value."), new Object[0]);
		}
	}
}
