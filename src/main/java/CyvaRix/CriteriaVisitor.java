package CyvaRix;

import java.util.List;

/**
 * Criteria-clause visitor: wraps each table in a {@link TableExpression},
 * runs a {@link TableExpressionVisitor} over it and collects any errors.
 */
final class CriteriaVisitor extends BaseVisitor {

	public CriteriaVisitor(SelectScope scope, List<Exception> errors) {
		super(ClauseKind.Criteria, scope, errors);
	}


	@Override
	public void visit(Statement table, Scope criteria) {
		// Each table gets its own TableExpression and its own visitor.
		TableExpression te = new TableExpression(table);
		try {
			new TableExpressionVisitor().visit(te);
		} catch (Exception ex) {
			errors.add(ex);
		}
	}


	@Override
	protected boolean accepts(Statement table) {
		return isApplicable(table);
	}
}
