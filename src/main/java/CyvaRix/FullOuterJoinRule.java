/*
 * Visitor rule for the full-outer-join clause kind. Each accepted statement is traversed by a new
 * FullJoinRewriter, which gets this rule's select scope and adds problems to the shared error
 * list.
 */
package CyvaRix;

import java.util.List;

public final class FullOuterJoinRule extends BaseVisitor {
    public FullOuterJoinRule(SelectScope resolver, List<Exception> errors) {
        super(ClauseKind.FullOuterJoin, resolver, errors);
    }

    @Override
    public void visit(Statement statement, Scope scope) {
        FullJoinRewriter rewriter = new FullJoinRewriter(null, this.errors);
        rewriter.traverse(statement, this.selectScope, scope);
    }

    @Override
    protected boolean accepts(Statement statement) {
        return this.isApplicable(statement);
    }
}
