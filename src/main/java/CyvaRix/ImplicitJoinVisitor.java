package CyvaRix;

import java.util.List;

/**
  * Applies the implicit join of the configured clause kind to a table
  * statement.
  */
final class ImplicitJoinVisitor extends BaseVisitor
{
	public ImplicitJoinVisitor(ClauseKind clauseKind, SelectScope selectScope,
			List<Exception> warnings)
	{
		super( clauseKind, selectScope, warnings );
	}

	@Override
	public void addImplicitJoin(Statement item, Scope scope)
	{
		JoinTreeRewriter jtr = null;

		if (ClauseKind.ImplicitCrossJoin == clauseKind)
		{
			jtr = new JoinTreeRewriter(null, selectScope, JoinType.CROSS);
		}
		else if (ClauseKind.ImplicitNaturalJoin == clauseKind)
		{
			jtr = new JoinTreeRewriter(new JoinCriteria(null, selectScope),
					selectScope, JoinType.NATURAL);
		}
		else if (ClauseKind.ImplicitCommaJoin == clauseKind)
		{
			jtr = new JoinTreeRewriter(new JoinCriteria(null, selectScope),
					selectScope, JoinType.COMMA);
		}
		else if (ClauseKind.ImplicitInnerJoin == clauseKind)
		{
			jtr = new JoinTreeRewriter(new JoinCriteria(null, selectScope),
					selectScope, JoinType.INNER);
		}

		if (jtr != null)
		{
			jtr.rewrite((TableStatement) item, warnings, scope);
		}
	}

	@Override
	protected boolean isImplicitJoin(Statement tsi)
	{
		return (isJoinCandidate(tsi));
	}
}
