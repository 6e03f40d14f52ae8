package CyvaRix;

import java.util.List;

/**
 * Rewrites aggregate sub-queries in a select list into LEFT joins against
 * a grouped derived table named NESTED_QUERYn.
 * <p/>
 * The sub-query's WHERE clause becomes the join condition, the columns of
 * the sub-query's table that it compares are added to the derived table's
 * select list and GROUP BY, and the original select item is replaced by a
 * reference to the derived table's column. For COUNT and COUNT_BIG the
 * reference is wrapped in a CASE expression yielding 0 when no row joins.
 */
public class NestedCountRewriter extends BaseQueryVisitor
{

    /**
     * Numbers the derived tables NESTED_QUERY1, NESTED_QUERY2 and so on across every statement
     * this visitor rewrites, so their aliases never clash.
     */
    private int aliasCounter = 1;

    public NestedCountRewriter(BaseQueryVisitor parent, List<Exception> warnings)
    {
        super(parent, warnings);
    }

    @Override
    public void visit(Statement node, SelectScope resolver, Scope next)
            throws Exception
    {
        // The compound check must come before the cast below, which assumes a plain select. Each
        // side of a compound statement is rewritten on its own.
        if (!(node instanceof QueryStatement))
            return;

        if (node instanceof CompoundStatement) {
            visit(((CompoundStatement) node).getLeft(), resolver, next);
            visit(((CompoundStatement) node).getRight(), resolver, next);
            return;
        }

        SelectStatement selectStmt = (SelectStatement) node;

        // visit the input scope first
        new SelectResolver(this, errors, resolver, next).resolve(selectStmt);

        // The rewrite doesn't apply if the statement has a GROUP BY
        ColumnList groupBy = selectStmt.getGroupBy();
        if (groupBy != null && groupBy.size() > 0)
            return;

        ColumnList items = selectStmt.getSelectList();
        // sqRef is read again on each pass, so a later sub-query is joined onto the FROM that the
        // previous rewrite produced.
        for (int i = 0; i < items.size(); i++) {
            Expression expr = (Expression) items.get(i);

            if (expr instanceof DelegatingNode && ((DelegatingNode) expr).getDelegate() instanceof SelectStatement) {
                DelegatingNode sq = (DelegatingNode) expr;
                SelectStatement subSelect = (SelectStatement) sq.getDelegate();
                TableRef sqRef = selectStmt.getFromTable();
                TableRef subRef = subSelect.getFromTable();

                // a HAVING filter cannot be carried into the derived table
                if (subSelect.getHaving() != null)
                    continue;

                // collect the sub-query's own columns used in its WHERE comparisons
                ColumnList<Expression> innerCols = new ColumnList<Expression>();
                // A sub-query whose WHERE is not an AND of inner-to-outer column equalities is
                // left unchanged.
                if (!collectCorrelatedColumns(subSelect.getWhere(), subRef, innerCols))
                    continue;

                ColumnList subCols = subSelect.getSelectList();
                // Only the first select item of the sub-query is rewritten.
                Expression countExpr = (Expression) subCols.get(0);

                boolean isCount = false;
                String sq_alias_nm = sq.hasAlias() ? sq.getAlias() : null;

                // An aggregate is rebuilt with the same name, arguments and DISTINCT flag, but
                // with the alias the outer reference will use. That alias is the outer item's
                // alias if it has one, otherwise the aggregate's own alias, otherwise a default.
                if ( isAggregateCall(countExpr) ) {
                    FunctionCall aggExpr = (FunctionCall) countExpr;

                    if ( StringUtil.equalsIgnoreCase("COUNT", aggExpr.getName()) ||
                            StringUtil.equalsIgnoreCase("COUNT_BIG", aggExpr.getName()) )
                        isCount = true;

                    if ( sq_alias_nm == null )
                        sq_alias_nm = countExpr.hasAlias() ? countExpr.getAlias() : FunctionCall.defaultAlias(aggExpr.getName(), aggExpr.getArguments());
                    FunctionCall named = new FunctionCall(aggExpr.getName(), aggExpr.getArguments(), aggExpr.isDistinct());
                    named.setAlias(sq_alias_nm);
                    subCols.set(0, named);
                } else {
                    // A plain value is wrapped in MAX so that the derived table yields one value
                    // per group.
                    ColumnList aggArgs;
                    aggArgs = new ColumnList<>();
                    aggArgs.add(subCols.get(0));

                    if ( sq_alias_nm == null )
                        sq_alias_nm = FunctionCall.defaultAlias("MAX", aggArgs);

                    FunctionCall max = new FunctionCall("MAX", aggArgs, false);
                    max.setAlias(sq_alias_nm);
                    subCols.set(0, max);
                }

                // Pull the WHERE clause out of the sub-query and group it by
                // the collected columns instead
                Condition subWhere = subSelect.getWhere();
                // The inner columns are added to the select list so the join condition can reach
                // them through the new alias. They are also added to the GROUP BY. This relies on
                // getGroupBy() returning a list even when the sub-query had none.
                subSelect.setWhere((Condition) null);
                subCols.addAll(innerCols);
                for (int j = 0; j < innerCols.size(); j++)
                    ((ColumnList) subSelect.getGroupBy()).add(innerCols.get(j));

                if (subSelect.getHaving() != null)
                    subSelect.setHaving((Condition) null);

                // create a derived table for this expression
                String newAlias = "NESTED_QUERY" + aliasCounter++;
                TableRef newRef = TableRef.ofQuery(subSelect)
                                .alias(newAlias)
                                .build();

                // build the join condition
                Condition rewritePredicate = (Condition) QueryRewriteUtil.replaceTable(subWhere,
                                null, new TableSubstitution(subRef, TableRef.forAlias(newAlias).build()));

                // add the new join
                selectStmt.setFrom(QueryRewriteUtil.join(sqRef, newRef, JoinType.LEFT, false, false,
                        rewritePredicate));

                // replace the original sub-query
                if ( isCount )
                    items.set(i, buildCaseExpression(newAlias, sq_alias_nm));
                else
                    items.set(i, aliased(new ColumnReference(newAlias, sq_alias_nm), sq_alias_nm));
            }
        }
    }

    /**
     * Checks whether the expression is a call to an aggregate function.
     */
    private boolean isAggregateCall(Expression aggExpression) {
        if ( (aggExpression instanceof FunctionCall
                && ColumnCollector.isAggregate(((FunctionCall) aggExpression).getName())) )
            return true;
        else
            return false;
    }

    /**
     * Returns true only when the condition is an AND tree of equalities, each comparing one
     * qualified column of innerRef with one qualified column of another table. The inner column of
     * each equality is added to innerCols. A missing WHERE falls to the last branch and returns
     * false.
     */
    private boolean collectCorrelatedColumns(Condition where, TableRef innerRef,
                                      ColumnList<Expression> innerCols)
    {
        if (where instanceof LogicalCondition && ((LogicalCondition) where).getOperator() == LogicalOperator.And) {
            LogicalCondition conds = (LogicalCondition) where;

            // check the left side for references
            if (!collectCorrelatedColumns((Condition) conds.getLeft(), innerRef, innerCols))
                return false;
            // and the right side also
            if (!collectCorrelatedColumns((Condition) conds.getRight(), innerRef, innerCols))
                return false;
        }

        // these conditions cannot be turned into a join
        else if ( ( where instanceof LogicalCondition ) || ( where instanceof NotCondition ) ) {
            return false;
        } else if (where instanceof ComparisonExpression) {
            ComparisonExpression pred = ((ComparisonExpression) where);
            // only a column of the subquery's table = a column of the outer query correlates; any other
            // comparison would split the groups of the derived table
            if (pred.getOperator() != ComparisonOperator.EQUAL
                    || isOf(pred.getLeft(), innerRef) == isOf(pred.getRight(), innerRef)
                    || !(pred.getLeft() instanceof ColumnReference) || !(pred.getRight() instanceof ColumnReference))
                return false;

            if (pred.getLeft() instanceof ColumnReference
                    && ((ColumnReference) pred.getLeft()).getQualifier() != null) {
                ColumnReference col = (ColumnReference) pred.getLeft();
                if (StringUtil.equalsIgnoreCase(tableName(innerRef), col.getQualifier().getTable()))
                    innerCols.add(col);
            }
            if (pred.getRight() instanceof ColumnReference
                    && ((ColumnReference) pred.getRight()).getQualifier() != null) {
                ColumnReference col = (ColumnReference) pred.getRight();
                if (StringUtil.equalsIgnoreCase(tableName(innerRef), col.getQualifier().getTable()))
                    innerCols.add(col);
            }
        } else {
            return false;
        }

        // Without collected columns the query cannot be rewritten as a join
        if (innerCols.isEmpty())
            return false;

        return true;
    }

    private static boolean isOf(Expression e, TableRef table) {
        return e instanceof ColumnReference && e.getQualifier() != null
                && StringUtil.equalsIgnoreCase(tableName(table), e.getQualifier().getTable());
    }

    // The name the columns of a FROM table are qualified with.
    private static String tableName(TableRef ref) {
        // The alias takes precedence over the table name because columns are qualified by the
        // alias once one is given.
        return ref == null ? null : ref.getAlias() != null ? ref.getAlias() : ref.getTableName();
    }

    private static Expression aliased(Expression e, String alias) {
        e.setAlias(alias);
        return e;
    }

    /**
     * Builds a CASE expression that yields 0 when the joined derived
     * table has no matching row.
     */
    private FunctionCall buildCaseExpression(String newAlias, String sq_alias_nm)
    {
        ColumnList<Expression> args;
        args = new ColumnList<Expression>();

        ColumnReference idReference = new ColumnReference(newAlias, sq_alias_nm);

        args.add(new ComparisonExpression(idReference, ComparisonOperator.IS_NOT, Literal.nullValue()));
        args.add(idReference);
        args.add(new Literal(ValueType.NUMBER, "0"));

        return (FunctionCall) aliased(new FunctionCall("CASE", args, false), sq_alias_nm);
    }

}
