/*
 * Visitor for the CriteriaInJoin clause kind that hands each statement to a new InJoinBinder,
 * which traverses it with the select scope and the clause's scope.
 */
package CyvaRix;

import java.util.List;

final class CriteriaInJoinWalker extends BaseVisitor {

    public CriteriaInJoinWalker(SelectScope scope,
                    List<Exception> errors) {
        super(ClauseKind.CriteriaInJoin, scope, errors);
    }

    @Override
    public void visit(Statement tree, Scope clauseScope) {
        InJoinBinder joinVisitor = new InJoinBinder(null, errors);
        joinVisitor.traverse(tree, selectScope, clauseScope);
    }

    @Override
    protected boolean accepts(Statement tree) {
        return isApplicable(tree);
    }
}
