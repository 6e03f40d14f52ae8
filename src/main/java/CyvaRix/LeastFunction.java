/*
 * Returns the smallest of its arguments, compared with the evaluation context's comparator. A
 * single argument is passed through unchanged.
 */
package CyvaRix;

public class LeastFunction extends BaseFunction {
    public LeastFunction() {
        super("LEAST", ARGUMENT_TYPE, 1, -1);
    }

    // Smallest argument; null as soon as any argument is null.
    @Override
    public Object evaluate(final EvalContext ctx, final Object[] args) throws Exception {
        super.checkArgs(args);
        // With one argument, that argument is returned even when it is null.
        if (args.length == 1) {
            return args[0];
        }
        Object value;
        // The first argument is tested with == null, while later ones go through isNull.
        if (args[0] == null) {
            value = null;
        }
        else {
            value = args[0];
            final ValueComparator cmp = ctx.getComparator();
            for (int i = 1; i < args.length; i++) {
                final Object maybe = args[i];
                if (isNull(maybe)) {
                    value = null;
                    break;
                }
                // A null comparison result leaves the current value in place. Ties keep the
                // earlier argument, so for 5, 3, 3 the result is the 3 at position 1.
                final Object smaller = cmp.compare(maybe, value, ComparisonOperator.SMALLER);
                if (smaller != null && (boolean) smaller) {
                    value = maybe;
                }
            }
        }
        return value;
    }
}
