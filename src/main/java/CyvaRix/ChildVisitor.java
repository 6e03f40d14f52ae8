/*
 * Walks a parsed query, resolves the names in each select and then rewrites SELECT DISTINCT into
 * grouped form. Compound statements are split and their left and right sides visited in turn;
 * every other statement is resolved by SelectResolver and then handled as a SelectStatement. When
 * the distinct column list needs a subquery, the select is split in two: an inner query keeps the
 * columns, filter, grouping and tables, and an outer query over it groups by the output names.
 * Before that split, ORDER BY items are rewritten to those output names by the nested
 * ColumnRewriter. Otherwise a distinct select with no grouping and no aggregate is grouped by its
 * own columns.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.List;

final class ChildVisitor extends BaseQueryVisitor
{
    public ChildVisitor(final BaseQueryVisitor baseQueryVisitor, final List<Exception> list) {
        super(baseQueryVisitor, list);
    }
    
    @Override
    public void visit(final Statement statement, final SelectScope tableResolver, final Scope scope) throws Exception {
        if (statement instanceof CompoundStatement) {
            this.visit(((CompoundStatement)statement).getLeft(), tableResolver, scope);
            this.visit(((CompoundStatement)statement).getRight(), tableResolver, scope);
            return;
        }
        // Resolution runs before any rewriting, so the columns and ORDER BY items examined below
        // are already resolved; the cast that follows expects every non-compound statement to be a
        // SelectStatement.
        new SelectResolver(this, this.errors, tableResolver, scope).resolve(statement);
        final SelectStatement selectStatement = (SelectStatement)statement;
        // Without a FROM there is nothing to wrap or group over, so the statement is left as it is
        // after resolution.
        if (selectStatement.getFrom() == null) {
            return;
        }
        // move a distinct projection into a subquery and group the outer query by its columns
        if (selectStatement.isDistinct() && ProjectionUtil.needsSubquery(selectStatement.getColumns())) {
            final ColumnList orderBy = selectStatement.getOrderBy();
            if (orderBy != null && orderBy.size() > 0) {
                // Works on a clone, so the original ORDER BY stays untouched if an item cannot be
                // rewritten and the method returns early, leaving the whole statement unchanged.
                final ColumnList<OrderByItem> list = (ColumnList<OrderByItem>)orderBy.clone();
                final ColumnRewriter rewriter = new ColumnRewriter();
                rewriter.setTargets(selectStatement.getColumns());
                for (int i = 0; i < list.size(); ++i) {
                    final OrderByItem resultColumn = list.get(i);
                    final Expression node = resultColumn.getExpression();
                    // A single item that matches no select column stops the rewrite; when the
                    // formatter could not be obtained, any non-empty ORDER BY stops it this way.
                    if (!rewriter.canRewrite(node, null)) {
                        return;
                    }
                    final Expression rewritten = rewriter.rewrite(node, null);
                    if (rewritten != node) {
                        list.set(i, new OrderByItem(rewritten, resultColumn.getOrder()));
                    }
                }
                selectStatement.setOrderBy(list);
            }
            final ColumnList outerColumns = new ColumnList<>();
            final ColumnList columns = new ColumnList<>();
            for (final Expression expression : selectStatement.getColumns()) {
                columns.add(expression);
                // Each outer column refers to the inner column by its alias when it has one, else
                // by its name; for example, a column aliased x becomes a ResolvedColumn named x.
                outerColumns.add(new ResolvedColumn(expression.hasAlias() ? expression.getAlias() : expression.getName()));
            }
            final ColumnList groupBy = new ColumnList<>();
            // The outer query is grouped by exactly its own columns, which collapses duplicate
            // rows the way DISTINCT did.
            for (final Expression expression2 : (ColumnList<Expression>)outerColumns) {
                groupBy.add(expression2);
            }
            // the subquery computes the rows; LIMIT and OFFSET stay with the outer query, after the grouping
            final SelectStatement inner = new SelectStatement(selectStatement.getContext());
            inner.setColumns(columns);
            inner.setWhere(selectStatement.getWhere());
            inner.setGroupBy(selectStatement.getGroupBy());
            inner.setFromTables(selectStatement.getFromTables());
            // The subquery takes over the original FROM alias, so outer references qualified with
            // that alias still point at a table of that name.
            final TableRef subquery = TableRef.ofQuery(inner).alias(selectStatement.getFrom().getAlias()).build();
            selectStatement.setColumns(outerColumns);
            selectStatement.setGroupBy(groupBy);
            selectStatement.setFrom(subquery);
            selectStatement.setDistinct(false);
            // The filter now lives in the inner query, so the outer query has none.
            selectStatement.setWhere((Condition)null);
            return;
        }
        // otherwise turn the distinct projection into a group by
        if (selectStatement.isDistinct() && 0 == selectStatement.getGroupBy().size() && !ProjectionUtil.containsAggregate(selectStatement.getColumns())) {
            // Extends the existing group-by list, which is empty here: an aliased column is
            // grouped by a ResolvedColumn of its getName(), an unaliased one by the expression
            // itself.
            final ColumnList groupBy = selectStatement.getGroupBy();
            for (final Expression expression3 : selectStatement.getColumns()) {
                if (expression3.hasAlias()) {
                    groupBy.add(new ResolvedColumn(expression3.getName()));
                }
                else {
                    groupBy.add(expression3);
                }
            }
            selectStatement.setDistinct(false);
            selectStatement.setGroupBy(groupBy);
        }
    }
    
    /**
     * Maps an expression to a select column, either by a resolved column's name compared ignoring
     * case, or by comparing the formatter's text for the expression with the text of a
     * column-reference target.
     */
    class ColumnRewriter implements ExpressionRule
    {
        private ColumnList<Expression> targets;
        private ArrayList<String> targetNames;
        /**
         * Null when getInstance throws; then canRewrite always answers false and rewrite returns
         * its input.
         */
        private IdentifierFormatter formatter;
        
        public ColumnRewriter() {
            try {
                this.formatter = IdentifierFormatter.getInstance();
            }
            catch (Exception ex) {}
        }
        
        /**
         * Builds targetNames parallel to targets: entry i holds the formatted text of target i
         * when it is a ColumnReference that formats without error, else null, so both lists stay
         * aligned by position.
         */
        public void setTargets(final ColumnList<Expression> targets) {
            this.targets = targets;
            this.targetNames = new ArrayList<String>();
            for (final Expression expression : targets) {
                boolean added = false;
                try {
                    if (this.formatter != null && expression instanceof ColumnReference) {
                        this.targetNames.add(this.formatter.format(expression));
                        added = true;
                    }
                }
                catch (Exception ex) {}
                if (!added) {
                    this.targetNames.add(null);
                }
            }
        }
        
        @Override
        public boolean canRewrite(final Expression sqlNode, final Expression parent) {
            if (this.formatter != null && sqlNode instanceof Expression) {
                // A resolved column matches on its name alone, compared ignoring case, before any
                // formatting is tried.
                if (sqlNode instanceof ResolvedColumn) {
                    final ResolvedColumn resolvedColumn = (ResolvedColumn)sqlNode;
                    for (int i = 0; i < this.targets.size(); ++i) {
                        final Expression target = this.targets.get(i);
                        if (StringUtil.equalsIgnoreCase(resolvedColumn.getName(), target.getName())) {
                            return true;
                        }
                    }
                }
                final String formatted;
                try {
                    formatted = this.formatter.format(sqlNode);
                }
                catch (Exception ex) {
                    // A node the formatter cannot render counts as not rewritable.
                    return false;
                }
                for (int i = 0; i < this.targets.size(); ++i) {
                    final String targetName = this.targetNames.get(i);
                    // The blank check skips the null entries of non-column targets, so only column
                    // references are compared by text, and that comparison is exact.
                    if (!StringUtil.isBlank(targetName) && formatted.equals(targetName)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        
        @Override
        public Expression rewrite(final Expression sqlNode, final Expression parent) {
            if (this.formatter != null && sqlNode instanceof Expression) {
                final String formatted;
                try {
                    formatted = this.formatter.format(sqlNode);
                }
                catch (Exception ex) {
                    return sqlNode;
                }
                for (int i = 0; i < this.targets.size(); ++i) {
                    final Expression target = this.targets.get(i);
                    final String targetName = this.targetNames.get(i);
                    // The first target matching by text, or for a resolved column by name, wins;
                    // the result refers to that target's alias when present, otherwise its name.
                    if ((!StringUtil.isBlank(targetName) && formatted.equals(targetName)) || (sqlNode instanceof ResolvedColumn && StringUtil.equalsIgnoreCase(((ResolvedColumn)sqlNode).getName(), target.getName()))) {
                        return new ResolvedColumn(target.hasAlias() ? target.getAlias() : target.getName());
                    }
                }
                return sqlNode;
            }
            return sqlNode;
        }
    }
}
