/*
 * Decides which parts of a query against schema-style metadata can be pushed down. A condition is
 * accepted only as an equality comparison on one of the listed schema columns, and any OR node is
 * rejected. Join conditions, ORDER BY and GROUP BY are never accepted, and a HAVING clause is
 * rejected unless it is absent. analyze runs the base analysis and, when that reports no support,
 * replaces the result with a Partial one that carries the same conditions, columns and options.
 */
package CyvaRix;

public final class InfoSchemaFilter extends QueryPushdownFilter {

  private static final String[] SCHEMA_COLUMNS = new String[] {
    "TABLE_SCHEMA",
    "TABLE_NAME",
    "CONSTRAINT_SCHEMA",
    "REFERENCED_TABLE_SCHEMA",
    "ROUTINE_SCHEMA",
    "SPECIFIC_SCHEMA",
    "SPECIFIC_NAME",
    "db"
  };

  @Override
  public PushdownInfo analyze(SelectStatement node) {
    PushdownResult result = (PushdownResult) super.analyze(node);

    if (result.getSupportLevel() == SupportLevel.None) {
      PushdownResult partial = new PushdownResult(SupportLevel.Partial);
      partial.setConditions(result.getConditions());
      partial.setColumns(result.getColumns());
      partial.setOptions(result.getOptions());

      result = partial;
    }

    return result;
  }

  // Only equality conditions on schema columns are accepted; OR expressions are rejected
  @Override
  protected boolean acceptCondition(Expression expr, PushdownContext param) {
    if (expr instanceof LogicalCondition) {
      LogicalCondition bb = (LogicalCondition) expr;

      if (bb.getOperator() == LogicalOperator.Or) {
        rejectNode(expr);

        return false;
      }
      else
        return super.acceptCondition(expr, param);
    }
    else if (!(expr instanceof ComparisonExpression))
      return super.acceptCondition(expr, param);
    else {
      ComparisonExpression be = (ComparisonExpression) expr;
      String columnName;

      // The column name comes from the left side only, so a column on the right or any operator
      // other than EQUAL is rejected.
      if (be.getLeft() instanceof Expression) {
        columnName = ((Expression) be.getLeft()).getName();
        if (be.getOperator() == ComparisonOperator.EQUAL && StringUtil.contains(SCHEMA_COLUMNS, columnName, true))
          return true;
      }

      rejectNode(expr);

      return false;
    }
  }
  
  @Override
  protected boolean acceptJoinCondition(Expression expr, PushdownContext param) {
    return false;
  }

  @Override
  protected boolean acceptHaving(Condition node, PushdownContext param) {
    // A missing HAVING clause is accepted, since there is nothing to push down.
    if (null == node)
      return true;
    
    rejectClause(node, FilterContext.HAVING);
    return false;
  } 

  @Override
  protected boolean acceptOrderBy(ColumnList<OrderByItem> node, PushdownContext param) {
    return false;
  }

  @Override
  protected boolean acceptGroupBy(ColumnList<Expression> node, PushdownContext param) {
    return false;
  }
  
}
