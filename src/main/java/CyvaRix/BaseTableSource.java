package CyvaRix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

// The engine's pushdown interface for a query on one base table (ProviderOption.QueryEvaluation names the
// subclass): execute offers each part of the query to the supports* hooks and answers with a ReadResult.
// One instance per query; set the connection with setContext first.
public abstract class BaseTableSource {
    private static final List<String> AGGREGATES = Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX");

    protected MetadataSource context;
    private final List<Expression> notPushedDown = new ArrayList<Expression>();

    public void setContext(MetadataSource context) {
        this.context = context;
    }

    public ReadResult evaluate(SelectStatement select) {
        return execute(new QueryNode(select));
    }

    // A named table; joins and derived tables are the engine's.
    protected boolean acceptsTable(TableRef table) {
        return table != null && !table.isJoin() && !table.isDerived() && !StringUtil.isEmpty(table.getTableName());
    }

    // Plain columns are read; computed items are the engine's.
    protected boolean supportsColumn(ColumnClause column, FilterContext context) {
        return !(column instanceof FormulaColumn);
    }

    // The WHERE as a whole; a source that takes only some of it marks the rest with markNotPushedDown.
    protected boolean supportsCondition(Condition condition, FilterContext context) {
        return true;
    }

    // An ORDER BY item.
    protected boolean supportsPredicate(Predicate predicate, FilterContext context) {
        return false;
    }

    // A single comparison of the WHERE: one the provider's SQL capabilities include.
    protected boolean supportsConditionPart(Condition condition) {
        SqlCapabilities capabilities = (SqlCapabilities) ProviderRegistry.defaultOptions.get(ProviderOption.SQLCapabilityCriteria);
        return !(condition instanceof ComparisonExpression) || capabilities == null
                || capabilities.supports(((ComparisonExpression) condition).getOperator());
    }

    // An OR or NOT group of the WHERE.
    protected boolean supportsConditionGroup(Condition condition) {
        return true;
    }

    protected void markNotPushedDown(Expression part) {
        if (!containsSame(notPushedDown, part)) {
            notPushedDown.add(part);
        }
    }

    protected ReadResult execute(QueryNode node) {
        SelectStatement select = node.getSelect();
        ReadResult result = new ReadResult();
        result.query = new SelectStatement(select.getContext());
        result.query.setFrom(select.getFrom());
        result.query.setColumns(referencedColumns(select));
        if (!acceptsTable(node.getTableRef())) {
            return result;
        }
        result.tableAccepted = true;
        // The one analysis of what the query asks beyond a read of rows (ClauseCollector): grouping, aggregates,
        // subqueries; a clause on an analytic dimension outside the projection fails (ClauseValidator).
        result.analysis = new ClauseCollector(node);
        validateClauses(node);
        boolean grouped = select.isDistinct() || result.analysis.getClauses().containsKey(ClauseType.Grouping)
                || result.analysis.getClauses().containsKey(ClauseType.Having);
        boolean aggregates = result.analysis.getClauses().containsKey(ClauseType.SubSelect);

        // WHERE: the AND-parts the source takes, each whole.
        notPushedDown.clear();
        Condition where = node.getCriteria();
        List<Expression> rest = new ArrayList<Expression>();
        if (where != null) {
            boolean whole = supportsCondition(where, FilterContext.WHERE);
            boolean known = whole || !notPushedDown.isEmpty();
            for (Expression part : conjuncts(where)) {
                if (known && part instanceof Condition && !containsMarked(part) && supportsPart((Condition) part)) {
                    result.pushedConditions.add(part);
                } else {
                    rest.add(part);
                }
            }
        }
        result.notPushedDown.addAll(notPushedDown);
        result.wherePushed = rest.isEmpty();
        result.query.setWhere(joinAnd(result.pushedConditions));

        // COUNT: only when it is the only item and the source filters exactly.
        if (select.getColumns().size() == 1 && select.getColumns().get(0) instanceof FunctionCall
                && StringUtil.equalsIgnoreCase(select.getColumns().get(0).getName(), "count")
                && result.wherePushed && !grouped) {
            FormulaColumn count = new FormulaColumn((FunctionCall) select.getColumns().get(0));
            if (supportsColumn(count, FilterContext.SELECT)) {
                result.countPushed = true;
                result.query.setColumns(new ColumnList<Expression>(select.getColumns()));
            }
        }

        // ORDER BY: plain columns sorted ascending, each taken by the source.
        ColumnList<OrderByItem> orderBy = select.getOrderBy();
        boolean ordered = !orderBy.isEmpty() && !grouped && !aggregates;
        for (OrderByItem item : orderBy) {
            Predicate predicate = new Predicate(item);
            ordered = ordered && isColumn(item.getExpression()) && predicate.isAscending()
                    && supportsPredicate(predicate, FilterContext.ORDER_BY);
        }
        result.orderByPushed = ordered;
        if (ordered) {
            result.query.setOrderBy(orderBy);
        }

        // LIMIT/OFFSET: only over rows the source filters and orders as the query does.
        result.limitPushed = result.wherePushed && !grouped && !aggregates && (orderBy.isEmpty() || ordered);
        if (result.limitPushed) {
            result.query.setLimit(select.getLimit());
            result.query.setOffset(select.getOffset());
        }
        return result;
    }

    private void validateClauses(QueryNode node) {
        SelectStatement select = node.getSelect();
        List<String> projected = new ArrayList<String>();
        for (Expression item : select.getColumns()) {
            projected.add(String.valueOf(item.getName()).toUpperCase(Locale.ROOT));
        }
        List<Expression> roots = new ArrayList<Expression>();
        List<ClauseType> types = new ArrayList<ClauseType>();
        roots.add(select.getWhere());
        types.add(ClauseType.Where);
        for (Expression e : select.getGroupBy()) {
            roots.add(e);
            types.add(ClauseType.Grouping);
        }
        roots.add(select.getHaving());
        types.add(ClauseType.Having);
        for (OrderByItem item : select.getOrderBy()) {
            roots.add(item.getExpression());
            types.add(ClauseType.OrderBy);
        }
        QueryContext qctx = new QueryContext(node, context);
        for (int i = 0; i < roots.size(); i++) {
            List<Expression> columns = new ArrayList<Expression>();
            collectColumns(roots.get(i), columns);
            for (Expression column : columns) {
                if (isColumn(column) && !projected.contains(column.getName().toUpperCase(Locale.ROOT))) {
                    try {
                        ClauseValidator.validateClause(new ColumnClause(column), qctx, types.get(i));
                    } catch (QueryException e) {
                        throw e;
                    } catch (Exception e) {
                        throw ErrorFactory.wrap(e);
                    }
                }
            }
        }
    }

    private boolean supportsPart(Condition part) {
        if (part instanceof LogicalCondition || part instanceof NotCondition) {
            if (!supportsConditionGroup(part)) {
                return false;
            }
            for (Expression child : children(part)) {
                if (child instanceof Condition && !supportsPart((Condition) child)) {
                    return false;
                }
            }
            return true;
        }
        return supportsConditionPart(part);
    }

    // The columns the query reads (unqualified), or * when it reads them all or names none.
    private static ColumnList<Expression> referencedColumns(SelectStatement select) {
        List<String> names = new ArrayList<String>();
        boolean star = false;
        List<Expression> roots = new ArrayList<Expression>(select.getColumns());
        roots.add(select.getWhere());
        for (OrderByItem item : select.getOrderBy()) {
            roots.add(item.getExpression());
        }
        roots.addAll(select.getGroupBy());
        roots.add(select.getHaving());
        List<Expression> columns = new ArrayList<Expression>();
        for (Expression root : roots) {
            collectColumns(root, columns);
        }
        for (Expression column : columns) {
            if (column instanceof ColumnReference && ((ColumnReference) column).isStar()) {
                star = true;
            } else if (!names.contains(column.getName().toUpperCase(Locale.ROOT))) {
                names.add(column.getName().toUpperCase(Locale.ROOT));
            }
        }
        ColumnList<Expression> list = new ColumnList<Expression>();
        if (star || names.isEmpty()) {
            list.add(new ColumnReference(null, "*"));
        } else {
            for (String name : names) {
                list.add(new ColumnReference(null, name));
            }
        }
        return list;
    }

    private static void collectColumns(Expression e, List<Expression> columns) {
        if (e == null) {
            return;
        }
        if (isColumn(e) || (e instanceof ColumnReference)) {
            columns.add(e);
        }
        for (Expression child : children(e)) {
            collectColumns(child, columns);
        }
    }

    private static boolean isColumn(Expression e) {
        return e instanceof ResolvedColumn || (e instanceof ColumnReference && !((ColumnReference) e).isStar());
    }

    // The parts of an expression: operands, arguments, list values.
    static List<Expression> children(Expression e) {
        List<Expression> list = new ArrayList<Expression>();
        if (e instanceof LogicalCondition) {
            list.add(((LogicalCondition) e).getLeft());
            list.add(((LogicalCondition) e).getRight());
        } else if (e instanceof NotCondition) {
            list.add(((NotCondition) e).getInner());
        } else if (e instanceof ComparisonExpression) {
            list.add(((ComparisonExpression) e).getLeft());
            list.add(((ComparisonExpression) e).getRight());
        } else if (e instanceof BetweenCondition) {
            list.add(((BetweenCondition) e).getOperand());
            list.add(((BetweenCondition) e).getLower());
            list.add(((BetweenCondition) e).getUpper());
        } else if (e instanceof FunctionCall) {
            list.addAll(((FunctionCall) e).getArguments());
        } else if (e instanceof ValueList) {
            list.addAll(((ValueList) e).getValues());
        }
        list.removeIf(child -> child == null);
        return list;
    }

    // The AND-parts of a condition.
    private static List<Expression> conjuncts(Expression e) {
        List<Expression> parts = new ArrayList<Expression>();
        if (e instanceof LogicalCondition && ((LogicalCondition) e).getOperator() == LogicalOperator.And) {
            parts.addAll(conjuncts(((LogicalCondition) e).getLeft()));
            parts.addAll(conjuncts(((LogicalCondition) e).getRight()));
        } else {
            parts.add(e);
        }
        return parts;
    }

    private static Condition joinAnd(List<Expression> parts) {
        Condition where = null;
        for (Expression part : parts) {
            where = where == null ? (Condition) part : new LogicalCondition(where, LogicalOperator.And, part);
        }
        return where;
    }

    private boolean containsMarked(Expression e) {
        if (containsSame(notPushedDown, e)) {
            return true;
        }
        for (Expression child : children(e)) {
            if (containsMarked(child)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsSame(List<Expression> list, Expression e) {
        for (Expression item : list) {
            if (item == e) {
                return true;
            }
        }
        return false;
    }
}
