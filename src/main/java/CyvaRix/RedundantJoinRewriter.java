package CyvaRix;

import java.util.List;

public final class RedundantJoinRewriter extends BaseQueryVisitor {
  public RedundantJoinRewriter(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement stmt, SelectScope scope, Scope parentScope) throws Exception {
    Predicate predicate = stmt.getWhere();
    Predicate newPredicate = simplifyPredicate(predicate, stmt.getFrom());

    if (newPredicate != predicate)
      stmt.setWhere(newPredicate);
  }

  private Predicate simplifyPredicate(Predicate predicate, TableRef from) {
    if ((predicate instanceof BinaryExpression)) {
      BinaryExpression expr = (BinaryExpression)predicate;

      if (expr.getOperator() == BinaryOperator.And) {
        Operand left = expr.getLeft();
        Operand right = expr.getRight();
        Operand newLeft = left;
        Operand newRight = right;
        boolean modified = false;
        if ((left instanceof Predicate))
          newLeft = simplifyPredicate((Predicate)left, from);
        if ((right instanceof Predicate))
          newRight = simplifyPredicate((Predicate)right, from);
        if (newLeft != left)
          modified = true;
        if (newRight != right)
          modified = true;

        if (modified)
        {
          if (newLeft == null && newRight == null)
            return null;
          if (newLeft == null)
            return (Predicate)newRight;
          if (newRight == null)
            return (Predicate)newLeft;
          return new BinaryExpression(newLeft, expr.getOperator(), newRight);
        }
      }
    }
    else if (((predicate instanceof InExpression)) && 
      (isRedundantInFilter((InExpression)predicate, from))) {
      return null;
    }

    return predicate;
  }
  

  private boolean isRedundantInFilter(InExpression expr, TableRef from)
  {
    if (expr == null || expr.getKind() != ComparisonKind.IN)
      return false;
    
    if (!(expr.getLeft() instanceof ResolvedColumn))
      return false;
    if (!(expr.getRight() instanceof DelegatingNode))
      return false;

    ResolvedColumn column = (ResolvedColumn)expr.getLeft();
    QueryBlock block = ((DelegatingNode)expr.getRight()).getDelegate();

    if (block.getWhere() != null)
      return false;

    if (block.getGroupBy() != null && block.getGroupBy().size() > 0)
      return false;

    if (block.getLimit() > 0)
      return false;

    if (block.getOffset() > 0)
      return false;

    ColumnList selectList = block.getSelectList();
    if (selectList == null || selectList.size() != 1)
      return false;
    if (!StringUtil.equalsIgnoreCase(column.getName(), ((Expression)selectList.get(0)).getName()))
      return false;

    if (!sameTableRef(from, block.getFrom()))
      return false;

    return true;
  }

  private boolean sameTableRef(TableRef source, TableRef target)
  {
    if (source == null || target == null)
      return false;

    if (!StringUtil.equalsIgnoreCase(source.getSchema(), target.getSchema()))
      return false;
    if (!StringUtil.equalsIgnoreCase(source.getTable(), target.getTable()))
      return false;
    if (!StringUtil.equalsIgnoreCase(source.getName(), target.getName()))
      return false;

    return true;
  }
}
