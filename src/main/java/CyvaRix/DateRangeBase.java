package CyvaRix;

// A relative date keyword (TODAY, THIS_WEEK, LAST_N_WEEKS(n) ...): the range [start, end) it stands for,
// as datetime literals written by the source's date converter.
public abstract class DateRangeBase {
    protected final MetadataSource source;
    // The n of LAST_N_WEEKS(n).
    protected int count;

    protected DateRangeBase(MetadataSource source) {
        this.source = source;
    }

    public abstract String getName();

    public abstract Literal getStart();

    public abstract Literal getEnd();

    // The condition with each "x = KEYWORD" (or KEYWORD(n)) replaced by "x >= start AND x < end"; parts
    // without a keyword stay as they are.
    public static Expression resolve(Expression e, MetadataSource source) throws ConversionException {
        if (e instanceof LogicalCondition) {
            LogicalCondition c = (LogicalCondition) e;
            Expression left = resolve(c.getLeft(), source);
            Expression right = resolve(c.getRight(), source);
            return left == c.getLeft() && right == c.getRight() ? e : new LogicalCondition(left, c.getOperator(), right);
        }
        if (e instanceof NotCondition) {
            Expression inner = resolve(((NotCondition) e).getInner(), source);
            return inner == ((NotCondition) e).getInner() ? e : new NotCondition(inner);
        }
        if (e instanceof ComparisonExpression && ((ComparisonExpression) e).getOperator() == ComparisonOperator.EQUAL) {
            ComparisonExpression c = (ComparisonExpression) e;
            DateRangeBase range = of(c.getRight(), source);
            if (range != null) {
                return new LogicalCondition(new ComparisonExpression(c.getLeft(), ComparisonOperator.BIGGER_EQUAL, range.getStart()),
                        LogicalOperator.And, new ComparisonExpression(c.getLeft(), ComparisonOperator.SMALLER, range.getEnd()));
            }
        }
        return e;
    }

    // The range a keyword names: TODAY as a bare name or a call, LAST_N_WEEKS(n) with its n.
    private static DateRangeBase of(Expression e, MetadataSource source) throws ConversionException {
        boolean bare = e instanceof ColumnReference && ((ColumnReference) e).getQualifierName() == null;
        if (!bare && !(e instanceof FunctionCall) || source == null) {
            return null;
        }
        DateRangeBase range = FunctionRegistry.getRange(bare ? ((ColumnReference) e).getColumnName() : e.getName(), source);
        if (range != null && e instanceof FunctionCall && !((FunctionCall) e).getArguments().isEmpty()) {
            Expression n = ((FunctionCall) e).getArguments().get(0);
            range.count = ValueConverter.toInt(n instanceof Literal ? ((Literal) n).getValue() : null, 1);
        }
        return range;
    }
}
