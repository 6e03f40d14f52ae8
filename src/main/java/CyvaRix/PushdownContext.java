package CyvaRix;

// The query a pushdown filter is analysing, and the clause it is at.
public class PushdownContext {
    public final SelectStatement query;
    public FilterContext clause = FilterContext.WHERE;

    public PushdownContext(SelectStatement query) {
        this.query = query;
    }
}
