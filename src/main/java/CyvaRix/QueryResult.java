package CyvaRix;

// The rows of a VALUES list, evaluated, with the names of its columns (none: Column0, Column1 ...).
public final class QueryResult {
    private final ColumnList<ValueNode> columnNames;
    private final ColumnList<ValueNode> rows;

    public QueryResult(ColumnList<ValueNode> columnNames, ColumnList<ValueNode> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public ColumnList<ValueNode> getColumnNames() {
        return columnNames;
    }

    public ColumnList<ValueNode> getRows() {
        return rows;
    }
}
