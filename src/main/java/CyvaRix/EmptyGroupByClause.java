/*
 * Visitor for select statements whose group-by list has exactly one entry; for each such statement
 * it runs an EmptyClauseRemovingVisitor with the select scope and the shared error list.
 */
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
	public void visit(Statement statement, Scope scope)
	{
		EmptyClauseRemovingVisitor removingVisitor = new EmptyClauseRemovingVisitor(null, errors);
		removingVisitor.traverse(statement, selectScope, scope);
	}
	
	@Override
	protected boolean accepts(Statement statement)
	{
		// A null group-by list, or one with zero or several items, is not accepted.
		return statement instanceof SelectStatement && ((SelectStatement)statement).getGroupBy() != null 
				&& ((SelectStatement)statement).getGroupBy().size() == 1;
	}
}
