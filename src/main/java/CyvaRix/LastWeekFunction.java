/*
 * Registers the SQL function LAST_WEEK with a TIMESTAMP result type. It evaluates to the current
 * date moved back seven days.
 */
package CyvaRix;

import java.sql.Types;

public class LastWeekFunction extends BaseFunction {
   public LastWeekFunction() {
      super("LAST_WEEK", Types.TIMESTAMP, 0, 0);
   }

   // Today's date moved back seven days.
   @Override
   public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
      this.checkArgs(args);
      ResultValue result = ResultValue.now();
      // Only the year, month and day of the current moment are carried into the value that gets
      // shifted.
      ResultValue lastWeek = new ResultValue(result.getYear(), result.getMonth(), result.getDay());
      lastWeek.addDays(-7);
      return lastWeek;
   }
}
