package CyvaRix;

import java.util.List;

/**
 * Rule registered under {@code ClauseKind.ConcatFlatten}.
 */
final class ConcatFlattenRule extends BaseVisitor {
  public ConcatFlattenRule(SelectScope scope, List<Exception> exceptions) {
    super(ClauseKind.ConcatFlatten, scope, exceptions);
  }

  @Override
  public void visit(Statement statement, Scope parentScope) {
    // A new flattener is made per visit and its errors go to the shared list. A statement that
    // isn't a QueryStatement throws ClassCastException.
    new ConcatFlattener(null, errors).traverse((QueryStatement)statement, selectScope, parentScope);
  }
    
  /**
   * Applies to the statements accepted by the base rule's check.
   */
  @Override
  protected boolean accepts(Statement statement) {
    return isApplicable(statement);
  }
}
