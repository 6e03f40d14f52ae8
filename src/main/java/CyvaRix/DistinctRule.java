package CyvaRix;

import java.util.List;

/** Rule applied to {@code DISTINCT} clauses. */
final class DistinctRule extends BaseVisitor {

	public DistinctRule(TableResolver selectScope, List<Exception> errors) {
		super(ClauseKind.Distinct, selectScope, errors);
	}

	@Override
	public void rewrite(Statement statement, Scope parentScope) {
		final LabelVisitor labelVisitor = new LabelVisitor(null, errors);
		final ItemVisitor itemVisitor = new ItemVisitor(labelVisitor, errors);
		new ColumnResolver(itemVisitor, errors, true).resolve((SelectStatement) statement, selectScope, parentScope);
	}

	@Override
	protected boolean matches(Statement statement) {
		final StatementChecker agg = new StatementChecker();

		try {
			agg.check(statement);
		} catch (Exception ex) {
			errors.add(ex);
		}

		return agg.isValid();
	}
}
