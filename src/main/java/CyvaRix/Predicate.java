package CyvaRix;

// An ORDER BY item offered to a BaseTableSource: the source sorts its rows by it.
public class Predicate {
    private final OrderByItem item;

    public Predicate(OrderByItem item) {
        this.item = item;
    }

    public OrderByItem getItem() {
        return item;
    }

    public String getName() {
        return item.getName();
    }

    public boolean isAscending() {
        return item.getOrder() != SortOrder.Desc;
    }
}
