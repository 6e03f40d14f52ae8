package CyvaRix;

import java.util.List;

/**
 * Rule for criteria that contain NOT.
 *
 */
final class NotCriteriaRule
  extends BaseVisitor {
    
  /**
   * Construct
   *   
   * @param resolver TableResolver.
   * @param deferredErrors exceptions.
   */
  public NotCriteriaRule(
    SelectScope resolver, 
    List<Exception> deferredErrors) {
    super(ClauseKind.CriteriaWithNot, resolver, deferredErrors);
  }
  
  /**
   * Checks the filter and collects any error.
   * 
   * @param filter filter tree
   * @param scope scope
   */
  @Override
  public void visit(Statement filter, Scope scope) {
    QueryRequest request = new QueryRequest(filter);
    try {
      new CriteriaChecker().check(request);
    } catch (Exception e) {
      errors.add(e);
    }
  }

  /**
   * @param filter filter tree
   */
  @Override
  protected boolean accepts(Statement filter) {
    return isApplicable(filter);
  }
}
