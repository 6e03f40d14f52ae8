package CyvaRix;

// The count of a LIMIT or an OFFSET as a target database's SQL writes it.
public final class LimitClause {
    private final Literal expression;

    public LimitClause(int count) {
        this.expression = new Literal(ValueType.NUMBER, Integer.toString(count));
    }

    public Literal getExpression() {
        return expression;
    }
}
