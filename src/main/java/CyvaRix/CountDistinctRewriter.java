package CyvaRix;

import java.util.List;

/**
 * Replaces aggregates over literals in grouped SELECTs with the literal itself.
 */
class CountDistinctRewriter extends BaseQueryVisitor
{
	public CountDistinctRewriter(BaseQueryVisitor queryVisitor, List<Exception> exceptions)
	{
		super(queryVisitor, exceptions);
	}

	@Override
	public void visit(Statement sqlQuery, SelectScope resolver, Scope scope) throws Exception
	{
		// Statements that are not queries stay as they are.
		if (!(sqlQuery instanceof QueryStatement))
			return;
		if (sqlQuery instanceof CompoundStatement)
		{
			// Each side of a compound is rewritten alone, with the same resolver and scope.
			visit(((CompoundStatement) sqlQuery).getLeft(), resolver, scope);
			visit(((CompoundStatement) sqlQuery).getRight(), resolver, scope);
			return;
		}
		SelectStatement selectStmt = (SelectStatement) sqlQuery;
		new SelectResolver(this, this.errors, resolver, scope).resolve(selectStmt);
		if (selectStmt.getFromTables().isEmpty())
		{
			// a query without a table computes its one row: no grouping or order
			selectStmt.setGroupBy(new ColumnList<Expression>());
			selectStmt.setOrderBy(new ColumnList<OrderByItem>());
			return;
		}
		// without GROUP BY the aggregate is what makes the rows one: it stays
		if (selectStmt.getGroupBy().isEmpty())
			return;
		// COUNT(DISTINCT literal) becomes the literal 1; other aggregates (not SUM or COUNT) over a literal become that literal
		ColumnList selectColumns = selectStmt.getColumns();
		for (int i = 0; i < selectColumns.size(); i++)
		{
			Expression currentColumn = (Expression) selectColumns.get(i);
			if ((currentColumn instanceof FunctionCall))
			{
				FunctionCall funCall = (FunctionCall) currentColumn;
				String funName = funCall.getName();
				boolean isExcluded = false;
				// SUM is kept: SUM(5) over a group of 3 rows is 15, not 5.
				if (StringUtil.equalsIgnoreCase("SUM", funName))
				{
					isExcluded = true;
				}
				ColumnList funArgList = funCall.getArguments();
				if (StringUtil.equalsIgnoreCase("COUNT", funName) || StringUtil.equalsIgnoreCase("COUNT_BIG", funName))
				{
					// COUNT() with no argument gives null here, fails the literal test and stays.
					Expression nestedFunCall = funArgList.isEmpty() ? null : (Expression) funArgList.get(0);
					// COUNT(DISTINCT 'a') is 1 in any non-empty group. COUNT(DISTINCT NULL) is 0,
					// so NULL is left alone.
					if (funCall.isDistinct() && nestedFunCall instanceof Literal && ((Literal) nestedFunCall).getType() != ValueType.NULL)
					{
						selectColumns.set(i, aliased(funCall, new Literal(ValueType.NUMBER, "1")));
						continue;
					}
					// Plain COUNT of a literal equals the row count, so it stays.
					isExcluded = true;
				}
				if (!isExcluded && ColumnCollector.isAggregate(funName) && (funArgList.size() > 0) && ((funArgList.get(0) instanceof Literal)))
				{
					// A clone, so setting the alias does not touch the argument inside the
					// original call.
					selectColumns.set(i, aliased(funCall, (Literal) ((Literal) funArgList.get(0)).clone()));
				}
			}
		}
	}

	// The literal under the call's column name: its alias, else the function's name.
	private static Expression aliased(FunctionCall call, Literal value)
	{
		value.setAlias(call.hasAlias() ? call.getAlias() : call.getName());
		return value;
	}
}
