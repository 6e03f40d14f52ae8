/*
 * REPLICATE function returning VARCHAR: it repeats the first argument's text as many times as the
 * second argument gives.
 */
package CyvaRix;

import java.sql.Types;

public class ReplicateFunction extends BaseFunction
{

  public ReplicateFunction()
  {
    super("REPLICATE",Types.VARCHAR,2,2);
  }

  @Override
  public Object evaluate(EvalContext context,Object[] args)
		  throws Exception
  {
    if(!checkArgs(args,true)) return null;
    int len = ValueConverter.toInt(args[1],0);
    // The limit comes from the context's defaultcolumnsize, falling back to 2000, and it bounds
    // the count, not the result length. ("ab", 3) gives "ababab", a count above the limit throws,
    // a negative count gives null and 0 gives an empty string.
    int maxColSize = ValueConverter.toInt(context.get("defaultcolumnsize"), 2000);
    if(len > maxColSize)
		throw ErrorFactory.create("Function",ErrorFactory.format("The count ({0}) is greater than the max column size ({1}).",
		        new Object[]{len+"",maxColSize+""}),new Object[0]);
    if(len < 0)
      return null;
    if(len == 0)
      return "";
    StringBuffer sb = new StringBuffer();
    String arg0 = ValueConverter.asString(args[0],null);
    while(len-- > 0)
    {
      sb.append(arg0);
    }

    return sb.toString();
  }
}
