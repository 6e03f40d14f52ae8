package CyvaRix;

/**
 * An ExecutionListener that ignores every event.
 * <p/>
 * Use {@link #getInstance} for the shared instance.
 */
public class NoopListener implements QueryEventListener {
    /**
     * Created eagerly. The class holds no state, so this single instance can be shared between
     * queries.
     */
    private static NoopListener instance = new NoopListener();

    /**
     * Returns the shared instance of NoopListener.
     *
     * @return The shared instance
     */
    public static NoopListener getInstance() {
        return instance;
    }

    /**
     * Every callback does nothing and never throws, even though the interface allows exceptions. A
     * caller can therefore plug this in wherever a listener is required without handling events.
     */
    @Override
    public void onOpenTable(TableRef table, String cursorLabel, boolean forWrite, int selectID) throws Exception {
        // Do Nothing
    }

    @Override
    public void onRowStart(TableRef table, RowValues rowVals) throws Exception {
        // Do Nothing
    }

    @Override
    public void onRowEnd(TableRef table, RowValues rowVals, int rowIndex) throws Exception {
        // Do Nothing
    }

    @Override
    public void onExpression(Statement query, RowValues rowVals) throws Exception {
        // Do Nothing
    }

    @Override
    public void onNode(RowValues node) throws Exception {
        // Do Nothing
    }

    @Override
    public void onError(Exception exception, SourceLocation location) throws Exception {
        // Do Nothing
    }

    @Override
    public void onResult(StatementPlan query, ResultCursor result) throws Exception {
        // Do Nothing
    }

    @Override
    public void onMessage(int severity, String code, boolean isInfo) throws Exception {
        // Do Nothing
    }

    @Override
    public void onVisit(QueryClause c, FilterContext clause) throws Exception {
        // Do Nothing
    }

    @Override
    public void onClose(TableRef table) throws Exception {
        // Do Nothing
    }

    @Override
    public void onReset() {
        // Do Nothing
    }

    @Override
    public String getName() {
        // The name is an empty string, never null.
        return "";
    }

    @Override
    public void onFinish() throws Exception {
        // Do Nothing
    }
}
