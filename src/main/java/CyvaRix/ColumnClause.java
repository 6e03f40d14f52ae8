package CyvaRix;

// An item of the select list offered to a BaseTableSource.
public class ColumnClause {
    private final Expression expression;

    public ColumnClause(Expression expression) {
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }

    // The column the item is bound to, or null.
    public QueryColumn getColumn() {
        return expression.getQualifier();
    }

    // The column's name, or the function's name for a computed item.
    public String getName() {
        return expression.getName();
    }
}
