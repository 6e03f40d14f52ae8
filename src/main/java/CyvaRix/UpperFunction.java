/*
 * SQL UPPER: null stays null, and any other argument is converted to a string (empty by default)
 * and upper-cased in the default locale.
 */
package CyvaRix;

import java.sql.Types;

/** UPPER(text) */
public class UpperFunction extends BaseFunction {
  public UpperFunction() {
    super("UPPER", Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext cxt, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]))
      return null;

    String s = ValueConverter.asString(args[0], "");
    return s.toUpperCase();
  }
  
}
