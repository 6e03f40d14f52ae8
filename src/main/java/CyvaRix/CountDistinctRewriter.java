package CyvaRix;

import java.util.List;

class CountDistinctRewriter extends BaseQueryVisitor
{
	public CountDistinctRewriter(BaseQueryVisitor queryVisitor, List<Exception> exceptions)
	{
		super(queryVisitor, exceptions);
	}

	@Override
	public void visit(Statement sqlQuery, TableResolver resolver, Scope scope) throws Exception
	{
		if (!(sqlQuery instanceof QueryStatement))
			return;
		if (sqlQuery instanceof CompoundStatement)
		{
			visit(((CompoundStatement) sqlQuery).getLeft(), resolver, scope);
			visit(((CompoundStatement) sqlQuery).getRight(), resolver, scope);
			return;
		}
		SelectStatement selectStmt = (SelectStatement) sqlQuery;
		new SelectStatementResolver(this, this.errors, resolver, scope).resolve(selectStmt);
		if (QueryInspector.isTableless(selectStmt) || StringUtil.matches("NO_TABLE_QUERY_TABLE", selectStmt.getTableName()))
		{
			selectStmt.setTable((TableRef) null);
			selectStmt.setTables(new ColumnList<TableRef>());
			selectStmt.setCondition((Condition) null);
			selectStmt.setExpressions(new ColumnList<SqlExpression>(), false);
			selectStmt.setOrderItems(new ColumnList<OrderItem>());
			return;
		}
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
				if (StringUtil.matches("SUM", StringUtil.normalize(funName)))
				{
					isExcluded = true;
				}
				ColumnList funArgList = funCall.getArguments();
				if (StringUtil.matches("COUNT", StringUtil.normalize(funName)) || StringUtil.matches("COUNT_BIG", StringUtil.normalize(funName)))
				{
					SqlExpression nestedFunCall = (SqlExpression) funArgList.get(0);
					if (nestedFunCall instanceof FunctionCall)
					{
						FunctionCall nestedCall = (FunctionCall) nestedFunCall;
						if (StringUtil.matches("DISTINCT", nestedCall.getName()) && (nestedCall.getArguments().get(0) instanceof LiteralExpression))
						{
							LiteralToken numLiteral = new LiteralToken(TokenType.NUMBER, "1");
							selectColumns.set(i, new AliasedColumn(funCall.getAlias(), new LiteralExpression(numLiteral)));
							continue;
						}
					}
					isExcluded = true;
				}
				if (!isExcluded && ColumnCollector.isAggregate(funName) && (funArgList.size() > 0) && ((funArgList.get(0) instanceof LiteralExpression)))
				{
					selectColumns.set(i, new AliasedColumn(funCall.getAlias(), (LiteralExpression) funArgList.get(0)));
				}
			}
		}
	}
}
