/*
 * Rewrites select aliases in one clause by choosing an alias context from the rule's clause kind
 * and handing the statement to an alias rewriter.
 */
package CyvaRix;

import java.util.List;

/** Replaces select aliases inside {@code GROUP BY}, {@code ORDER BY} or {@code HAVING}. */
public final class AliasReplacementRule extends BaseVisitor {

	public AliasReplacementRule(
			SelectScope selectScope,
            List<Exception> errors,
			ClauseKind clauseKind) {
		super(clauseKind, selectScope, errors);
	}

	@Override
	public void visit(Statement stmt, Scope parentScope) {
		AliasContext ctx;
		// Any kind other than the GROUP BY and ORDER BY replacement kinds falls through to HAVING.
		if (kind == ClauseKind.ReplaceAliasInGroupBy) {
			ctx = AliasContext.GROUPBY;
		} else if (kind == ClauseKind.ReplaceAliasInOrderBy) {
			ctx = AliasContext.ORDERBY;
		} else {
			ctx = AliasContext.HAVING;
		}

		// The rewriter shares this rule's error list, so anything it reports lands in the caller's
		// list.
		new AliasRewriter(null, errors, ctx).traverse(stmt, selectScope, parentScope);
	}

	@Override
	protected boolean accepts(Statement stmt) {
		return isApplicable(stmt);
	}
}
