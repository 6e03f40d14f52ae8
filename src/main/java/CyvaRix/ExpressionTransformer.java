package CyvaRix;

final class ExpressionTransformer implements ExpressionRule
{
    private QueryColumn context;
    
    public ExpressionRule withContext(final QueryColumn context) {
        this.context = context;
        return this;
    }
    
    @Override
    public boolean matches(final SqlExpression expression, final SqlExpression other) {
        return expression instanceof ResolvedColumn && ((ResolvedColumn)expression).getTable() == null;
    }
    
    @Override
    public SqlExpression transform(final SqlExpression expression, final SqlExpression other) {
        final ResolvedColumn resolvedColumn = (ResolvedColumn)expression;
        SqlExpression transformedOperand;
        if (resolvedColumn.hasAlias()) {
            transformedOperand = new ColumnReferenceBuilder().column(resolvedColumn).context(this.context).alias(resolvedColumn.getAlias()).build();
        }
        else {
            transformedOperand = new ColumnReferenceBuilder().column(resolvedColumn).context(this.context).build();
        }
        return transformedOperand;
    }
}
