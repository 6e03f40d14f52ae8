/*
 * Visitor rule for the correlated-subquery clause kind that hands each accepted statement to a new
 * NestedCountRewriter, with this rule's select scope and shared error list.
 */
package CyvaRix;

import java.util.List;

public class CorrelatedSubQueryRule extends BaseVisitor {

    public CorrelatedSubQueryRule(SelectScope resolver, List<Exception> errors) {
        super(ClauseKind.CorrelatedSubQuery, resolver, errors);
    }

    @Override
    public void visit(Statement statement, Scope scope) {
        // The statement is cast to QueryStatement before traversal, so a statement of any other
        // type throws ClassCastException.
        NestedCountRewriter rewriter = new NestedCountRewriter(null, this.errors);
        rewriter.traverse((QueryStatement)statement, this.selectScope, scope);
    }

    @Override
    protected boolean accepts(Statement statement) {
        return this.isApplicable(statement);
    }
}
