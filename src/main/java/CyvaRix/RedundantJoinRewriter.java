/*
 * Rewrites a WHERE filter of the form column IN (SELECT that column FROM the same single table)
 * into column IS NOT NULL. visit hands the root predicate to simplifyPredicate, which recurses
 * through AND nodes and asks isRedundantInFilter, backed by sameTableRef, about each comparison.
 * Changed nodes are rebuilt rather than mutated, so untouched subtrees keep their identity.
 */
package CyvaRix;

import java.util.List;

public final class RedundantJoinRewriter extends BaseQueryVisitor {
  public RedundantJoinRewriter(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement stmt, SelectScope scope, Scope parentScope) throws Exception {
    Condition predicate = stmt.getWhere();
    Condition newPredicate = simplifyPredicate(predicate, stmt.getFrom());

    // Reference comparison: the new predicate is stored only when some node was rebuilt.
    if (newPredicate != predicate)
      stmt.setWhere(newPredicate);
  }

  private Condition simplifyPredicate(Condition predicate, TableRef from) {
    if ((predicate instanceof LogicalCondition)) {
      LogicalCondition expr = (LogicalCondition)predicate;

      // Only AND nodes are descended; any other logical operator falls through and is returned
      // unchanged.
      if (expr.getOperator() == LogicalOperator.And) {
        Expression left = expr.getLeft();
        Expression right = expr.getRight();
        Expression newLeft = left;
        Expression newRight = right;
        boolean modified = false;
        if ((left instanceof Condition))
          newLeft = simplifyPredicate((Condition)left, from);
        if ((right instanceof Condition))
          newRight = simplifyPredicate((Condition)right, from);
        if (newLeft != left)
          modified = true;
        if (newRight != right)
          modified = true;

        if (modified)
        {
          // A fresh node is built so the original tree is never modified in place.
          return new LogicalCondition(newLeft, expr.getOperator(), newRight);
        }
      }
    }
    else if (((predicate instanceof ComparisonExpression)) && 
      (isRedundantInFilter((ComparisonExpression)predicate, from))) {
      // a null never is IN the subquery
      return new ComparisonExpression(((ComparisonExpression)predicate).getLeft(), ComparisonOperator.IS_NOT, Literal.nullValue());
    }

    return predicate;
  }
  

  private boolean isRedundantInFilter(ComparisonExpression expr, TableRef from)
  {
    if (expr == null || expr.getOperator() != ComparisonOperator.IN)
      return false;
    
    if (!(expr.getLeft() instanceof ColumnReference))
      return false;
    // The right side must be a DelegatingNode whose delegate is a SelectStatement.
    if (!(expr.getRight() instanceof DelegatingNode) || !(((DelegatingNode)expr.getRight()).getDelegate() instanceof SelectStatement))
      return false;

    ColumnReference column = (ColumnReference)expr.getLeft();
    SelectStatement block = (SelectStatement)((DelegatingNode)expr.getRight()).getDelegate();

    if (block.getWhere() != null)
      return false;

    if (block.getGroupBy() != null && block.getGroupBy().size() > 0)
      return false;

    // Only a negative limit passes; a limit of 0 or more means not every row is returned, so the
    // rewrite is refused.
    if (block.getLimit() >= 0)
      return false;

    if (block.getOffset() > 0)
      return false;

    ColumnList selectList = block.getSelectList();
    if (selectList == null || selectList.size() != 1)
      return false;
    // Matched case-insensitively, so id IN (SELECT ID FROM t) qualifies.
    if (!StringUtil.equalsIgnoreCase(column.getName(), ((Expression)selectList.get(0)).getName()))
      return false;

    if (!sameTableRef(from, block.getFrom()))
      return false;

    return true;
  }

  private boolean sameTableRef(TableRef source, TableRef target)
  {
    // Joins, derived tables and missing refs are rejected before schema, catalog and table name
    // are compared case-insensitively.
    if (source == null || target == null || source.isJoin() || target.isJoin() || source.isDerived() || target.isDerived())
      return false;

    if (!StringUtil.equalsIgnoreCase(source.getSchema(), target.getSchema()))
      return false;
    if (!StringUtil.equalsIgnoreCase(source.getCatalog(), target.getCatalog()))
      return false;
    if (!StringUtil.equalsIgnoreCase(source.getTableName(), target.getTableName()))
      return false;

    return true;
  }
}
