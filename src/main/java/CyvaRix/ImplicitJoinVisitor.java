/*
 * Rewrites a statement's join tree for one implicit join kind. visit picks a JoinTreeRewriter by
 * the clause kind given at construction and runs it over the statement in the select scope. CROSS
 * uses no join criteria; NATURAL, COMMA and INNER each get a JoinCriteria.
 */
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
	public void visit(Statement item, Scope scope)
	{
		JoinTreeRewriter jtr = null;

		if (ClauseKind.ImplicitCrossJoin == kind)
		{
			jtr = new JoinTreeRewriter(null, errors, JoinType.CROSS);
		}
		else if (ClauseKind.ImplicitNaturalJoin == kind)
		{
			jtr = new JoinTreeRewriter(new JoinCriteria(null, errors),
					errors, JoinType.NATURAL);
		}
		else if (ClauseKind.ImplicitCommaJoin == kind)
		{
			jtr = new JoinTreeRewriter(new JoinCriteria(null, errors),
					errors, JoinType.COMMA);
		}
		else if (ClauseKind.ImplicitInnerJoin == kind)
		{
			jtr = new JoinTreeRewriter(new JoinCriteria(null, errors),
					errors, JoinType.INNER);
		}

		// Any other clause kind leaves the statement untouched.
		if (jtr != null)
		{
			jtr.traverse(item, selectScope, scope);
		}
	}

	@Override
	protected boolean accepts(Statement tsi)
	{
		// Only statements for which isApplicable returns true are accepted.
		return (isApplicable(tsi));
	}
}
