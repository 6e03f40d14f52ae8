package CyvaRix;

import java.util.List;

class EmptyClauseRemovingVisitor extends BaseQueryVisitor {

	/**
	 * Constructors as per BaseQueryVisitor
	 */
	public EmptyClauseRemovingVisitor(BaseQueryVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	/**
	 * Visits both sides of compound statements and rewrites SELECT
	 * statements, then clears a clause list holding a single empty item.
	 * 
	 * @param statement
	 *            A nested query instance
	 * @param select
	 *            Current SELECT clause scope
	 * @param scope
	 *            Current execution scope
	 */
	@Override
	public void visit(Statement statement, SelectScope select, Scope scope)
			throws Exception {
		// Statements that are not queries are left unchanged.
		if (!(statement instanceof QueryStatement)) {
			return;
		}

		// Both sides are visited with the same select and scope. The compound node itself is never
		// resolved.
		if (statement instanceof CompoundStatement) {
			CompoundStatement c = (CompoundStatement) statement;
			visit(c.getLeft(), select, scope);
			visit(c.getRight(), select, scope);
			return;
		}

		// Any other QueryStatement must be a SelectStatement; another subtype fails this cast.
		SelectStatement query = (SelectStatement) statement;

		new SelectResolver(this, errors, select, scope).resolve((SelectStatement) query);
		// This runs after resolve, so it checks the resolved clause. A GROUP BY holding only one
		// empty value list is emptied.
		if (query.getGroupBy() != null && query.getGroupBy().size() == 1
				&& query.getGroupBy().get(0) instanceof ValueList
				&& ((ValueList) query.getGroupBy().get(0)).isEmpty()) {
			query.getGroupBy().clear();
		}
	}
}
