/*
 * Visitor registered for the TransformLikeToEquals clause kind. It runs a LikeToEqualsRewriter
 * over each statement it accepts and adds any exception to the shared error list instead of
 * letting it propagate.
 */
package CyvaRix;

import java.util.List;

public final class ExceptionCollectingVisitor extends BaseVisitor {
    public ExceptionCollectingVisitor(SelectScope selectScope, List<Exception> errors) {
        super(ClauseKind.TransformLikeToEquals, selectScope, errors);
    }

    @Override
    public void visit(Statement source, Scope scope) {
        try {
            new LikeToEqualsRewriter().rewrite(new TableExpression(source));
        } catch (Exception e) {
            errors.add(e);
        }
    }

    @Override
    protected boolean accepts(Statement source) {
        return isApplicable(source);
    }
}
