package CyvaRix;

import java.sql.Types;
import java.util.Vector;

public class JsonAvgFunction
  extends BaseFunction
{
  public JsonAvgFunction()
  {
    super("JSON_AVG", Types.DOUBLE, 2, 2);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] arguments)
    throws Exception
  {
    if (!checkArgs(arguments, true)) {
      return null;
    }
    Vector v = JsonParser.collectValues(arguments);
    
    double sum = 0.0D;
    // Null values are skipped and not counted. For example, "2", "4" and null average to 3.0.
    int count = 0;
    for (Object node : v) {
      if (node != null)
      {
        count++;
        
        String value = (String)node;
        try
        {
          double d = ValueConverter.toDouble(value, 0.0D);
          sum += d;
        }
        catch (Exception e)
        {
          throw ErrorFactory.create("Function", ErrorFactory.format("The value {0} is not a numeric.", new Object[] { value }), new Object[0]);
        }
      }
    }
    // When nothing was counted the result is null, not 0 or NaN.
    if (count == 0) {
      return null;
    }
    double avg = sum / count;
    return Double.valueOf(avg);
  }
}
