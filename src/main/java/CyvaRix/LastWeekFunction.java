package CyvaRix;

public class LastWeekFunction extends BaseFunction {
   public LastWeekFunction() {
      super("LAST_WEEK", 93, 0, 0);
   }

   // Today's date moved back seven days.
   @Override
   public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
      this.checkArgs(args);
      ResultValue result = ResultValue.now();
      ResultValue lastWeek = new ResultValue(result.getYear(), result.getMonth(), result.getDay());
      lastWeek.addDays(-7);
      return lastWeek;
   }
}
