package CyvaRix;

import java.sql.Types;

public class MakeDateFunction extends BaseFunction {

    public MakeDateFunction() {
        super("MAKEDATE", Types.DATE, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArgs(args);

        // A NULL in either argument gives NULL.
        if ( isNull(args[0]) || isNull(args[1]) )
            return null;

        // A non-numeric argument becomes -1 and then fails the range check, giving NULL.
        int Year = StringUtil.toInt(args[0] + "", -1);
        int dayOfYear = StringUtil.toInt(args[1] + "", -1);

        // Day of year must be at least 1 and the year within 0..9999
        if (dayOfYear < 1 || Year < 0 || Year > 9999)
            return null;

        // Two-digit years: 0-69 become 20xx, 70-99 become 19xx
        if ( Year < 70 )
            Year += 2000;
        if ( Year >= 70 && Year <= 99 )
            Year += 1900;

        // Latest supported date and January 1st of the year
        ResultValue max = new ResultValue(9999, 12, 31);
        ResultValue day = new ResultValue(Year, 1, 1);

        // The resulting day must not pass the latest supported date
        if (dayOfYear - 1 > max.daysFrom(day, 0))
            return null;

        // For example, MAKEDATE(24, 32) becomes 1 January 2024 plus 31 days, which is 1 February
        // 2024.
        day.addDays((dayOfYear - 1));

        return day;
    }
}
