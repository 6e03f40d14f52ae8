package CyvaRix;

// UNPIVOT (value FOR name IN (c1, c2 ...)) AS alias: the columns are value, name, c1, c2 ...
public class UnpivotStatement {
    private final String alias;
    private final ColumnList<ColumnClause> columns;

    public UnpivotStatement(String alias, ColumnList<ColumnClause> columns) {
        this.alias = alias;
        this.columns = columns;
    }

    public String getAlias() {
        return alias;
    }

    public ColumnList<ColumnClause> getColumns() {
        return columns;
    }
}
