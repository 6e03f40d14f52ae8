/*
 * A visitor registered under the DistinctLimitNormalizer clause kind. It handles only statements
 * that isApplicable accepts, handing each to a fresh DistinctLimitRewriter over the shared select
 * scope and error list.
 */
package CyvaRix;

import java.util.List;

public class DistinctLimitNormalizer extends BaseVisitor {
    public DistinctLimitNormalizer(SelectScope scope, List<Exception> errors) {
        super(ClauseKind.DistinctLimitNormalizer, scope, errors);
    }

    @Override
    public void visit(Statement node, Scope scope) {
        DistinctLimitRewriter visitor = new DistinctLimitRewriter(null, errors);
        visitor.traverse(node, selectScope, scope);
    }

    @Override
    protected boolean accepts(Statement statement) {
        return isApplicable(statement);
    }
}
