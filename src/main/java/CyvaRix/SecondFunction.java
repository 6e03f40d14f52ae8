/*
 * SQL SECOND: converts its single argument to a date and returns the seconds field, or null for a
 * null argument.
 */
package CyvaRix;

import java.sql.Types;

/** SECOND(value) */
public class SecondFunction extends BaseFunction {
  public SecondFunction() {
    super("SECOND", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext cxt, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]))
      return null;

    return ValueConverter.toDate(args[0], new ResultValue()).getSecond();
  }
  
}
