package CyvaRix;

import java.util.List;

/**
 * Handles a group by clause that contains exactly one item.
 */
public final class EmptyGroupByClause extends BaseVisitor
{
	public EmptyGroupByClause(SelectScope selectScope, List<Exception> errorRequired)
	{
		super(ClauseKind.EmptyGroupBy, selectScope, errorRequired);
	}

	@Override
	public void apply(Statement statement, Scope scope)
	{
		EmptyClauseRemovingVisitor removingVisitor = new EmptyClauseRemovingVisitor(null, errors);
		removingVisitor.removeClause(statement, selectScope, scope);
	}
	
	@Override
	protected boolean isApplicable(Statement statement)
	{
		return isSelect(statement) && ((SelectStatement)statement).getGroupByItems() != null 
				&& ((SelectStatement)statement).getGroupByItems().size() == 1;
	}
}
