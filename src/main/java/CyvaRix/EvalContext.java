package CyvaRix;

// What a function sees of the query it runs in: a context over the connection (its session, logger and
// properties), how values compare, and whether text compares case-sensitively.
public class EvalContext extends ContextBase {
    private final Connection2 session;
    private final ValueComparator comparator;
    private final boolean caseSensitive;

    public EvalContext(Connection2 session, ValueComparator comparator, boolean caseSensitive) {
        super(session);
        this.session = session;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    public Connection2 getSession() {
        return session;
    }

    public ValueComparator getComparator() {
        return comparator;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }
}
