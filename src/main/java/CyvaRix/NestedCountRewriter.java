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

    private int aliasCounter = 1;

    public NestedCountRewriter(BaseQueryVisitor parent, List<Exception> warnings)
    {
        super(parent, warnings);
    }

    @Override
    public void rewriteNode(Statement node, TableResolver resolver, Scope next)
            throws Exception
    {
        if (!(node instanceof QueryStatement))
            return;

        if (node instanceof CompoundStatement) {
            rewriteNode(((CompoundStatement) node).getLeft(), resolver, next);
            rewriteNode(((CompoundStatement) node).getRight(), resolver, next);
            return;
        }

        SelectStatement selectStmt = (SelectStatement) node;

        // visit the input scope first
        new FromClauseVisitor(this, warnings, resolver, next).visitSelect(selectStmt);

        // The rewrite doesn't apply if the statement has a GROUP BY
        ColumnList groupBy = selectStmt.getGroupBy();
        if (groupBy != null && groupBy.size() > 0)
            return;

        ColumnList items = selectStmt.getSelectList();
        for (int i = 0; i < items.size(); i++) {
            Expression expr = (Expression) items.get(i);

            if (expr instanceof SubqueryExpression) {
                SubqueryExpression sq = (SubqueryExpression) expr;
                QueryStatement subSelect = ((DerivedTable) sq.getSource()).getQuery();
                TableRef sqRef = selectStmt.getFromTable();
                TableRef subRef = subSelect.getFromTable();

                // collect the sub-query's own columns used in its WHERE comparisons
                ColumnList<Expression> innerCols = new ColumnList<Expression>();
                if (!collectSubqueries(subSelect.getWhere(), subRef, innerCols))
                    continue;

                ColumnList subCols = subSelect.getSelectList();
                Expression countExpr = (Expression) subCols.get(0);

                boolean isCount = false;
                String sq_alias_nm = sq.hasAlias() ? sq.getAlias() : null;

                if ( isCountAggregate(countExpr) ) {
                    FunctionCall aggExpr = (FunctionCall) countExpr;

                    if ( StringUtil.equalsIgnoreCase("COUNT", aggExpr.getName()) ||
                            StringUtil.equalsIgnoreCase("COUNT_BIG", aggExpr.getName()) )
                        isCount = true;

                    if ( sq_alias_nm != null )
                        subCols.set(0, new FunctionCall(aggExpr.getName(), sq_alias_nm, aggExpr.getArguments(), aggExpr.isDistinct(), aggExpr.getWindow()));
                    else
                        sq_alias_nm = countExpr.getAlias();
                } else {
                    ColumnList aggArgs;
                    aggArgs = new ColumnList<>();
                    aggArgs.add(subCols.get(0));

                    if ( sq_alias_nm == null )
                        sq_alias_nm = FunctionCall.defaultAlias("MAX", aggArgs);

                    subCols.set(0, new FunctionCall("MAX", sq_alias_nm, aggArgs));
                }

                // Pull the WHERE clause out of the sub-query and group it by
                // the collected columns instead
                WhereClause subWhere = subSelect.getWhere();
                subSelect.setWhere((WhereClause) null);
                subCols.addAll(innerCols);
                for (int j = 0; j < innerCols.size(); j++)
                    ((ColumnList) subSelect.getGroupBy()).add(innerCols.get(j));

                if (subSelect.getHavingSize() > 0)
                    subSelect.setHaving((Condition) null);

                // create a derived table for this expression
                String newAlias = "NESTED_QUERY" + aliasCounter++;
                TableRef newRef = new TableRef.Builder(subSelect)
                                .withAlias(newAlias)
                                .build();

                // build the join condition
                WhereClause rewritePredicate = (WhereClause) QueryRewriteUtil.replaceTable(subWhere,
                                null, new TableSubstitution(subRef, TableRef.forAlias(newAlias).build()));

                // add the new join
                selectStmt.setFrom(QueryRewriteUtil.join(sqRef, newRef, JoinType.LEFT, false, false,
                        rewritePredicate));

                // replace the original sub-query
                if ( isCount )
                    items.set(i, buildCaseExpression(newAlias, sq_alias_nm));
                else
                    items.set(i, new ColumnRef(TableRef.forAlias(newAlias).build(), sq_alias_nm));
            }
        }
    }

    /**
     * Checks whether the expression is a call to an aggregate function.
     */
    private boolean isCountAggregate(Expression aggExpression) {
        if ( (aggExpression instanceof FunctionCall
                && FunctionRegistry.isAggregate(((FunctionCall) aggExpression).getName())) )
            return true;
        else
            return false;
    }

    private boolean collectSubqueries(Condition where, TableRef outerRef,
                                      ColumnList<Expression> innerCols)
    {
        if (where instanceof AndCondition) {
            AndCondition conds = (AndCondition) where;

            // check the left side for references
            if (!collectSubqueries(conds.getLeft(), outerRef, innerCols))
                return false;
            // and the right side also
            if (!collectSubqueries(conds.getRight(), outerRef, innerCols))
                return false;
        }

        // these conditions cannot be turned into a join
        else if ( ( where instanceof OrCondition ) || ( where instanceof NotCondition ) ) {
            return false;
        }
        else if (where instanceof ParenCondition) {
            if (!collectSubqueries(((ParenCondition) where).getInner(), outerRef, innerCols))
                return false;
        } else if (where instanceof Comparison) {
            Comparison pred = ((Comparison) where);

            if (pred.getLeft() instanceof ColumnRef
                    && ((ColumnRef) pred.getLeft()).getTable() != null) {
                ColumnRef col = (ColumnRef) pred.getLeft();
                if (StringUtil.equalsIgnoreCase(outerRef.getAlias(), col.getTable().getAlias()))
                    innerCols.add(col);
            }
            if (pred.getRight() instanceof ColumnRef
                    && ((ColumnRef) pred.getRight()).getTable() != null) {
                ColumnRef col = (ColumnRef) pred.getRight();
                if (StringUtil.equalsIgnoreCase(outerRef.getAlias(), col.getTable().getAlias()))
                    innerCols.add(col);
            }
        }

        // Without collected columns the query cannot be rewritten as a join
        if (innerCols.isEmpty())
            return false;

        return true;
    }

    /**
     * Builds a CASE expression that yields 0 when the joined derived
     * table has no matching row.
     */
    private FunctionCall buildCaseExpression(String newAlias, String sq_alias_nm)
    {
        ColumnList<Expression> args;
        args = new ColumnList<Expression>();

        ColumnRef idReference = new ColumnRef(TableRef.forAlias(newAlias).build(),
                sq_alias_nm);

        args.add(null);
        args.add(new Comparison(idReference, CompareOp.IS_NOT, Literal.nullValue()));
        args.add(idReference);
        args.add(new Literal(new LiteralValue(ValueType.NUMBER, "0")));

        return new FunctionCall("CASE", sq_alias_nm, args);
    }

}
