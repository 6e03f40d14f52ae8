package CyvaRix;

// The clause of the query that a part offered to a BaseTableSource comes from.
public enum FilterContext {
    SELECT,
    WHERE,
    ORDER_BY,
    HAVING,
    GROUP_BY
}
