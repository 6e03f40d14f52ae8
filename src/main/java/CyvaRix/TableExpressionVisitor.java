package CyvaRix;

/** Checks the criteria of a table expression: an aggregate has no place in WHERE or in a join's ON. */
public class TableExpressionVisitor {

  public void visit(TableExpression table) throws Exception {
    for (SelectStatement select : table.getSelects()) {
      java.util.List<Expression> criteria = new java.util.ArrayList<Expression>();
      criteria.add(select.getWhere());
      for (TableRef t : select.getFromTables())
        joins(t, criteria);
      for (Expression e : criteria) {
        Expression aggregate = aggregate(e);
        if (aggregate != null)
          throw ErrorFactory.create(new ErrorMessage(Messages.format(
              "The aggregate {0} can't be used in WHERE or ON; use HAVING.", IdentifierFormatter.getInstance().format(aggregate))));
      }
    }
  }

  private static void joins(TableRef t, java.util.List<Expression> criteria) {
    if (t.isJoin()) {
      joins(t.getNestedTable(), criteria);
      joins(t.getLink().getTable(), criteria);
      criteria.add(t.getLink().getCondition());
    }
  }

  // The first aggregate call in the expression (not in its subqueries), or null.
  private static Expression aggregate(Expression e) {
    if (e instanceof FunctionCall && ColumnCollector.isAggregate(e.getName()))
      return e;
    for (Expression child : e == null ? java.util.List.<Expression>of() : BaseTableSource.children(e)) {
      Expression found = aggregate(child);
      if (found != null)
        return found;
    }
    return null;
  }
}
