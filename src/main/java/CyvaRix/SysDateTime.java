package CyvaRix;

import java.sql.Types;

/**
 *
 * Implements SYSDATETIME
 *
 */
public class SysDateTime
    extends BaseFunction {

  /**
   * Constructor with no arguments.
   *
   */
  public SysDateTime() {
    super("SYSDATETIME", Types.TIMESTAMP, 0, 0);
  }

  /**
   * Checks the arguments and delegates the evaluation to DateTimeFunction.
   * @param scope EvalContext
   * @param values Object[]
   * @throws Exception
   * @return Object
   */
  @Override
  public Object evaluate(EvalContext scope, Object[] values) throws Exception {
    // The argument count is checked first; the result is whatever DateTimeFunction returns for the
    // same values.
    checkArgs(values);
    DateTimeFunction getDate = new DateTimeFunction();
    return getDate.evaluate(scope, values);
  }

}
