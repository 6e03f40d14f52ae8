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
		if (!(statement instanceof QueryStatement)) {
			return;
		}

		if (statement instanceof CompoundStatement) {
			CompoundStatement c = (CompoundStatement) statement;
			visit(c.getLeft(), select, scope);
			visit(c.getRight(), select, scope);
			return;
		}

		SelectStatement query = (SelectStatement) statement;

		new ClauseRewriter(this, errors, select, scope).rewrite((SelectStatement) query);
		if (query.getClauses() != null && query.getClauses().size() == 1
				&& query.getClauses().get(0) instanceof ClauseItem
				&& ((ClauseItem) query.getClauses().get(0)).getItems().length == 0) {
			query.getClauses().clear();
		}
	}
}
