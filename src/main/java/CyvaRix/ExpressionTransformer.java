/*
 * Turns a column reference that names no table into a new reference built from a stored context
 * column, and keeps the original alias when there is one. withContext stores that column and
 * returns this same object. It must run before canRewrite can return true, because canRewrite
 * needs a context that has a table. Both methods ignore their second expression argument.
 */
package CyvaRix;

final class ExpressionTransformer implements ExpressionRule
{
    private QueryColumn context;
    
    public ExpressionRule withContext(final QueryColumn context) {
        this.context = context;
        return this;
    }
    
    @Override
    public boolean canRewrite(final Expression expression, final Expression other) {
        return expression instanceof ColumnReference && ((ColumnReference)expression).getTable() == null
                && this.context != null && this.context.getTable() != null;
    }
    
    @Override
    public Expression rewrite(final Expression expression, final Expression other) {
        // This cast is valid only for expressions that canRewrite has accepted.
        final ColumnReference resolvedColumn = (ColumnReference)expression;
        Expression transformedOperand;
        if (resolvedColumn.hasAlias()) {
            transformedOperand = new ColumnReference(this.context);
            transformedOperand.setAlias(resolvedColumn.getAlias());
        }
        else {
            transformedOperand = new ColumnReference(this.context);
        }
        return transformedOperand;
    }
}
