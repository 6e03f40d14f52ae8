/*
 * Implements LDQUARTER, which returns the last day of the quarter that holds a date, optionally
 * moved by a number of quarters.
 */
package CyvaRix;

import java.sql.Types;

public class LastQuarterDayFunction extends BaseFunction {
   public LastQuarterDayFunction() {
      super("LDQUARTER", Types.DATE, 1, 2);
   }

   @Override
   public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
      this.checkArgs(args);
      ResultValue date = this.toDate(ctx, args[0], ResultValue.today());
      if (args.length >= 2) {
         // Each unit of the second argument moves the date by one quarter, so 1 adds 3 months.
         date.addMonths(ValueConverter.toInt(args[1], 0) * 3);
      }

      // Move forward to the last month of the quarter.
      date.addMonths(2 - (date.getMonth() - 1) % 3);
      // For month 5, 2 - (4 % 3) = 1 moves the date to month 6, and the result is that month's
      // last day, the 30th.
      return new ResultValue(date.getYear(), date.getMonth(), date.getDaysInMonth());
   }
}
