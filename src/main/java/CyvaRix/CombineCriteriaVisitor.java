/*
 * Runs a CriteriaOptimizer over each statement it accepts, passing the visitor's select scope,
 * error list and the given scope.
 */
package CyvaRix;

import java.util.List;

final class CombineCriteriaVisitor extends BaseVisitor {
   public CombineCriteriaVisitor(SelectScope selectScope, List<Exception> errors) {
      super(ClauseKind.CombineCriteria, selectScope, errors);
   }

   @Override
   public void visit(Statement node, Scope scope) {
      new CriteriaOptimizer(null, this.errors, node).traverse(node, this.selectScope, scope);
   }

   @Override
   protected boolean accepts(Statement node) {
      return this.isApplicable(node);
   }
}
