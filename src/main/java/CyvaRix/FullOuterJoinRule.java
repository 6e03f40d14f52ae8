package CyvaRix;

import java.util.List;

public final class FullOuterJoinRule extends BaseVisitor {
    public FullOuterJoinRule(TableResolver resolver, List<Exception> errors) {
        super(QueryTransformStage.FullOuterJoin, resolver, errors);
    }

    @Override
    public void visit(Statement statement, Scope scope) {
        FullJoinRewriter rewriter = new FullJoinRewriter(null, this.errors);
        rewriter.rewrite(statement, this.resolver, scope);
    }

    @Override
    protected boolean accepts(Statement statement) {
        return this.isTarget(statement);
    }
}
