/*
 * Rule for DISTINCT clauses that resolves columns against the select scope and applies only to
 * statements the checker finds valid.
 */
package CyvaRix;

import java.util.List;

/** Rule applied to {@code DISTINCT} clauses. */
final class DistinctRule extends BaseVisitor {

	public DistinctRule(SelectScope selectScope, List<Exception> errors) {
		super(ClauseKind.Distinct, selectScope, errors);
	}

	@Override
	public void visit(Statement statement, Scope parentScope) {
		// Column-resolution errors go into the rule's shared error list.
		new ColumnResolver(null, errors, true).traverse(statement, selectScope, parentScope);
	}

	@Override
	protected boolean accepts(Statement statement) {
		final StatementChecker agg = new StatementChecker();

		// An exception from the check is recorded rather than thrown, and the rule still answers
		// with the checker's verdict.
		try {
			agg.check(statement);
		} catch (Exception ex) {
			errors.add(ex);
		}

		return agg.isValid();
	}
}
