package CyvaRix;

import java.util.List;

public class CorrelatedSubQueryRule extends BaseVisitor {

    public CorrelatedSubQueryRule(TableResolver resolver, List<Exception> errors) {
        super(QueryTransformStage.CorrelatedSubQuery, resolver, errors);
    }

    @Override
    public void visit(Statement statement, Scope scope) {
        NestedCountRewriter rewriter = new NestedCountRewriter(null, this.errors);
        rewriter.rewrite((QueryStatement)statement, this.resolver, scope);
    }

    @Override
    protected boolean accepts(Statement statement) {
        return this.isTarget(statement);
    }
}
