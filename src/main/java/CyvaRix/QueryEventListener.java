package CyvaRix;

// The events of a query run: tables opened and closed, rows, expressions, errors, results and messages.
public interface QueryEventListener {
    void onOpenTable(TableRef table, String cursorLabel, boolean forWrite, int selectID) throws Exception;
    void onRowStart(TableRef table, RowValues rowVals) throws Exception;
    void onRowEnd(TableRef table, RowValues rowVals, int rowIndex) throws Exception;
    void onExpression(Statement query, RowValues rowVals) throws Exception;
    void onNode(RowValues node) throws Exception;
    void onError(Exception exception, SourceLocation location) throws Exception;
    void onResult(StatementPlan query, ResultCursor result) throws Exception;
    void onMessage(int severity, String code, boolean isInfo) throws Exception;
    void onVisit(QueryClause c, FilterContext clause) throws Exception;
    void onClose(TableRef table) throws Exception;
    void onReset();
    String getName();
    void onFinish() throws Exception;
}
