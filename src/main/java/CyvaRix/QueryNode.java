package CyvaRix;

// The part of a query that reads one base table, as the engine hands it to a BaseTableSource.
public class QueryNode {
    private final SelectStatement select;

    public QueryNode(SelectStatement select) {
        this.select = select;
    }

    public SelectStatement getSelect() {
        return select;
    }

    public TableRef getTableRef() {
        return select.getFrom();
    }

    // The WHERE of the query, or null.
    public Condition getCriteria() {
        return select.getWhere();
    }
}
