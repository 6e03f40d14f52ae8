package CyvaRix;

abstract class ContextFunction extends BaseFunction
{
  /**
   * Subclasses reach the shared ContextBase through owner, which is stored as given.
   */
  protected ContextBase owner;
  
  protected ContextFunction(ContextBase owner, String name, int resultType, int minParms, int maxParms) { super(name, resultType, minParms, maxParms);
    this.owner = owner;
  }
}
