package CyvaRix;

abstract class ContextFunction extends BaseFunction
{
  protected FunctionOwner owner;
  
  protected ContextFunction(FunctionOwner owner, String expression, int resultType, int minParms, int maxParms) { super(expression, resultType, minParms, maxParms);
    this.owner = owner;
  }
}
