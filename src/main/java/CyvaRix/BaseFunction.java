package CyvaRix;

// A scalar SQL function: its name, the java.sql.Types code of its result (ARGUMENT_TYPE: the type of its
// argument) and how many arguments it takes (maxArgs -1: any number). One instance serves every call.
public abstract class BaseFunction {
    public static final int ARGUMENT_TYPE = -99;

    private final String name;
    private final int resultType;
    private final int minArgs;
    private final int maxArgs;

    protected BaseFunction(String name, int resultType, int minArgs, int maxArgs) {
        this.name = name;
        this.resultType = resultType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public abstract Object evaluate(EvalContext ctx, Object[] args) throws Exception;

    // The result as JDBC gives it out (dates as java.sql types).
    public Object invoke(EvalContext ctx, Object[] args) throws Exception {
        return ValueConverter.toJdbc(evaluate(ctx, args), resultType);
    }

    public String getName() {
        return name;
    }

    public int getResultType() {
        return resultType;
    }

    public boolean isDeterministic() {
        return true;
    }

    // Evaluated again for each row (the same for every row of a query otherwise).
    public boolean isVolatile() {
        return !isDeterministic();
    }

    protected void checkArgs(Object[] args) {
        int n = args == null ? 0 : args.length;
        if (n < minArgs || maxArgs >= 0 && n > maxArgs) {
            String count = minArgs == maxArgs ? String.valueOf(minArgs)
                    : maxArgs < 0 ? "at least " + minArgs : minArgs + " to " + maxArgs;
            throw ErrorFactory.create("Function", ErrorFactory.format("The function {0} takes {1} argument(s), not {2}.",
                    name, count, n), new Object[0]);
        }
    }

    // The count check; false when an argument is null and nullGivesNull (the function then returns null).
    protected boolean checkArgs(Object[] args, boolean nullGivesNull) {
        checkArgs(args);
        if (nullGivesNull) {
            for (Object arg : args) {
                if (isNull(arg)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean isNull(Object value) {
        return value == null;
    }

    // The value as a date of its own (the default when null).
    protected ResultValue toDate(EvalContext ctx, Object value, ResultValue defaultValue) throws ConversionException {
        return ValueConverter.toDate(value, defaultValue);
    }

    // A result that is not a number (the square root of -1 ...) is an error.
    protected Object toResult(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw ErrorFactory.create("Function", ErrorFactory.format("The function {0} has no result for its argument.", name),
                    new Object[0]);
        }
        return value;
    }
}
