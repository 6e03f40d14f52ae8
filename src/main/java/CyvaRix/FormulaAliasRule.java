package CyvaRix;

import java.util.List;

final class FormulaAliasRule extends BaseVisitor
{
  public FormulaAliasRule(SelectScope selectScope, List<Exception> exceptions)
  {
    super(ClauseKind.FormulaAlias, selectScope, exceptions);
  }
  
  @Override
  protected boolean accepts(Statement stmt)
  {
    if ((stmt instanceof FormulaStatement)) {
      FormulaStatement fclause = (FormulaStatement)stmt;
      // Only formula statements with at least one item are visited.
      return fclause.getItems().size() != 0;
    }
    return false;
  }
  
  @Override
  public void visit(Statement stmt, Scope scope)
  {
    // A fresh resolver is used for every statement, while all of them report into the same errors
    // list.
    AliasResolver si = new AliasResolver(null, errors);
    si.traverse(stmt, selectScope, scope);
  }
}
