package CyvaRix;

// What a pushdown filter found a source takes of a query.
public interface PushdownInfo {
    SupportLevel getSupportLevel();
}
