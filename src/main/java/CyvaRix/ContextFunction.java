package CyvaRix;

abstract class ContextFunction extends BaseFunction
{
  protected ContextBase owner;
  
  protected ContextFunction(ContextBase owner, String expression, int resultType, int minParms, int maxParms) { super(expression, resultType, minParms, maxParms);
    this.owner = owner;
  }
}
