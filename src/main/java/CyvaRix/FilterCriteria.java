package CyvaRix;

import java.util.Map;
import java.util.TreeMap;

// The column = value parts of a WHERE (joined by AND), which a system table may load by.
public class FilterCriteria {
    private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public FilterCriteria(Expression where) {
        add(where);
    }

    private void add(Expression e) {
        if (e instanceof LogicalCondition && ((LogicalCondition) e).getOperator() == LogicalOperator.And) {
            add(((LogicalCondition) e).getLeft());
            add(((LogicalCondition) e).getRight());
        } else if (e instanceof ComparisonExpression && ((ComparisonExpression) e).getOperator() == ComparisonOperator.EQUAL) {
            Expression left = ((ComparisonExpression) e).getLeft();
            Expression right = ((ComparisonExpression) e).getRight();
            if (left instanceof Literal && right instanceof ColumnReference) {
                Expression swap = left;
                left = right;
                right = swap;
            }
            if (left instanceof ColumnReference && right instanceof Literal) {
                values.put(((ColumnReference) left).getColumnName(), ((Literal) right).getValue());
            }
        }
    }

    public String getValue(String column) {
        return values.get(column);
    }
}
