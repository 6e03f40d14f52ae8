package CyvaRix;

import java.sql.Types;
import java.util.Calendar;

public class WeekFunction2 extends BaseFunction
{
  public WeekFunction2()
  {
    super("WEEK", Types.INTEGER, 1, 1);
  }
  
  @Override
  public Object evaluate(EvalContext ctx, Object[] parms) throws Exception {
    checkArgs(parms);
    if (isNull(parms[0]))
      return null;
    ResultValue value = ValueConverter.toDate(parms[0], new ResultValue());
    Calendar cal = Calendar.getInstance();
    // Weeks start on Sunday, and week 1 is the week containing January 1 in the default time zone.
    // Field 3 is Calendar.WEEK_OF_YEAR.
    cal.setFirstDayOfWeek(1);
    cal.setMinimalDaysInFirstWeek(1);
    cal.setTime(value.getDate());
    return Integer.valueOf(cal.get(3));
  }
}
