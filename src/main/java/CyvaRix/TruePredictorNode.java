/*
 * Visitor of kind PredictTrue that, on each visit, runs a fresh NodeVisitor over the statement
 * with its select scope and shared error list.
 */
package CyvaRix;

import java.util.List;

final class TruePredictorNode
	extends BaseVisitor
{
	public TruePredictorNode( SelectScope selectScope,
							  List<Exception> errors
							)
	{
		super( ClauseKind.PredictTrue,
			   selectScope,
			   errors
			 );
	}

	@Override
	public void visit( Statement stmt, Scope scope )
	{
		NodeVisitor visit = new NodeVisitor( null, this.errors );

		visit.traverse( stmt, this.selectScope, scope );
	}

	@Override
	protected boolean accepts( Statement stmt )
	{
		return this.isApplicable( stmt );
	}
}
