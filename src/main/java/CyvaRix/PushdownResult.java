package CyvaRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The parts of a query a source takes: the WHERE conditions (AND-parts), the columns, and options.
public class PushdownResult implements PushdownInfo {
    private final SupportLevel supportLevel;
    private List<Expression> conditions = new ArrayList<>();
    private ColumnList<Expression> columns = new ColumnList<>();
    private Map<String, Object> options = new HashMap<>();

    public PushdownResult(SupportLevel supportLevel) {
        this.supportLevel = supportLevel;
    }

    @Override
    public SupportLevel getSupportLevel() {
        return supportLevel;
    }

    public List<Expression> getConditions() {
        return conditions;
    }

    public void setConditions(List<Expression> conditions) {
        this.conditions = conditions;
    }

    public ColumnList<Expression> getColumns() {
        return columns;
    }

    public void setColumns(ColumnList<Expression> columns) {
        this.columns = columns;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    // The conditions taken, joined by AND (null for none).
    public Expression getWhere() {
        Expression where = null;
        for (Expression c : conditions) {
            where = where == null ? c : new LogicalCondition(where, LogicalOperator.And, c);
        }
        return where;
    }
}
