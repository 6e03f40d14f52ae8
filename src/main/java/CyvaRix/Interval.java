package CyvaRix;

// The rows of a query asked for: at most limit (-1: all) after skipping offset.
public final class Interval {
    private final int limit;
    private final int offset;

    public Interval(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
