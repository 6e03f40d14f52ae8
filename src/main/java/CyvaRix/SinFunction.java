package CyvaRix;

import java.sql.Types;

public class SinFunction extends BaseFunction
{
  public SinFunction()
  {
    super("SIN", Types.DOUBLE, 1, 1);
  }
  
  @Override
  public Object evaluate(EvalContext ctx, Object[] parms) throws Exception {
    checkArgs(parms);
    // A null argument yields null. Math.sin takes radians.
    if (isNull(parms[0]))
      return null;
    double value = ValueConverter.toDouble(parms[0], 0.0D);
    return Double.valueOf(Math.sin(value));
  }
}
