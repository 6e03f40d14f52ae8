package CyvaRix;

public class ReplicateFunction extends BaseFunction
{

  public ReplicateFunction()
  {
    super("REPLICATE",12,2,2);
  }

  @Override
  public Object evaluate(EvalContext context,Object[] args)
		  throws Exception
  {
    if(!checkArgs(args,true)) return null;
    int len = ValueConverter.toInt(args[1],0);
    int maxColSize = (Integer) context.get("defaultcolumnsize");
    if(len > maxColSize)
		throw FunctionErrors.create("Function",FunctionErrors.format("The count ({0}) is greater than the max column size ({1}).",
		        new Object[]{len+"",maxColSize+""}),new Object[0]);
    if(len < 0)
      return null;
    if(len == 0)
      return "";
    StringBuffer sb = new StringBuffer();
    String arg0 = ValueConverter.toStringValue(args[0],(String) null);
    while(len-- > 0)
    {
      sb.append(arg0);
    }

    return sb.toString();
  }
}
