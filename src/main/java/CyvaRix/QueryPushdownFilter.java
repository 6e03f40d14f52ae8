package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// Decides which parts of a SELECT over one source the source takes: each AND-part of the WHERE, the
// join conditions, HAVING, ORDER BY and GROUP BY are offered to the accept hooks; what a hook refuses is
// marked rejected. Full: all taken; Partial: some WHERE parts taken; None: nothing taken.
public abstract class QueryPushdownFilter {
    private final List<Expression> rejectedNodes = new ArrayList<>();
    private final List<FilterContext> rejectedClauses = new ArrayList<>();

    public PushdownInfo analyze(SelectStatement node) {
        rejectedNodes.clear();
        rejectedClauses.clear();
        PushdownContext context = new PushdownContext(node);
        List<Expression> taken = new ArrayList<>();
        List<Expression> parts = new ArrayList<>();
        conjuncts(node.getWhere(), parts);
        for (Expression part : parts) {
            if (acceptCondition(part, context)) {
                taken.add(part);
            } else {
                rejectNode(part);
            }
        }
        context.clause = FilterContext.SELECT;
        for (TableRef t : node.getFromTables()) {
            for (TableRef joined = t; joined != null && joined.isJoin(); joined = joined.getNestedTable()) {
                if (joined.getLink() != null && !acceptJoinCondition(joined.getLink().getCondition(), context)) {
                    rejectNode(joined.getLink().getCondition());
                }
            }
        }
        context.clause = FilterContext.HAVING;
        if (node.getHaving() != null && !acceptHaving(node.getHaving(), context)) {
            rejectClause(node.getHaving(), FilterContext.HAVING);
        }
        context.clause = FilterContext.ORDER_BY;
        if (!node.getOrderBy().isEmpty() && !acceptOrderBy(node.getOrderBy(), context)) {
            rejectClause(null, FilterContext.ORDER_BY);
        }
        context.clause = FilterContext.GROUP_BY;
        if (!node.getGroupBy().isEmpty() && !acceptGroupBy(node.getGroupBy(), context)) {
            rejectClause(null, FilterContext.GROUP_BY);
        }
        SupportLevel level = rejectedNodes.isEmpty() && rejectedClauses.isEmpty() ? SupportLevel.Full
                : taken.isEmpty() ? SupportLevel.None : SupportLevel.Partial;
        PushdownResult result = new PushdownResult(level);
        result.setConditions(taken);
        result.setColumns(new ColumnList<>(node.getColumns()));
        return result;
    }

    private static void conjuncts(Expression e, List<Expression> parts) {
        if (e instanceof LogicalCondition && ((LogicalCondition) e).getOperator() == LogicalOperator.And) {
            conjuncts(((LogicalCondition) e).getLeft(), parts);
            conjuncts(((LogicalCondition) e).getRight(), parts);
        } else if (e != null) {
            parts.add(e);
        }
    }

    // A condition is taken when all its parts are.
    protected boolean acceptCondition(Expression expr, PushdownContext param) {
        if (expr instanceof LogicalCondition) {
            LogicalCondition c = (LogicalCondition) expr;
            return acceptCondition(c.getLeft(), param) & acceptCondition(c.getRight(), param);
        }
        if (expr instanceof NotCondition) {
            return acceptCondition(((NotCondition) expr).getInner(), param);
        }
        return true;
    }

    protected boolean acceptJoinCondition(Expression expr, PushdownContext param) {
        return true;
    }

    protected boolean acceptHaving(Condition node, PushdownContext param) {
        return true;
    }

    protected boolean acceptOrderBy(ColumnList<OrderByItem> node, PushdownContext param) {
        return true;
    }

    protected boolean acceptGroupBy(ColumnList<Expression> node, PushdownContext param) {
        return true;
    }

    protected void rejectNode(Expression node) {
        rejectedNodes.add(node);
    }

    protected void rejectClause(Object node, FilterContext clause) {
        rejectedClauses.add(clause);
    }
}
