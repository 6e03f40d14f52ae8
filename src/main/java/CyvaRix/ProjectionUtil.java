package CyvaRix;

/** What a select list needs when its DISTINCT becomes a GROUP BY. */
public final class ProjectionUtil {
  private ProjectionUtil() {
  }

  /** An item computes a value (not a plain column): the list is grouped over a subquery that computes it. */
  public static boolean needsSubquery(ColumnList<Expression> columns) {
    for (Expression e : columns) {
      if (!(e instanceof ColumnReference) && !containsAggregate(e))
        return true;
    }
    return false;
  }

  public static boolean containsAggregate(ColumnList<Expression> columns) {
    for (Expression e : columns) {
      if (containsAggregate(e))
        return true;
    }
    return false;
  }

  private static boolean containsAggregate(Expression e) {
    if (e instanceof FunctionCall && ColumnCollector.isAggregate(e.getName()))
      return true;
    for (Expression child : BaseTableSource.children(e)) {
      if (containsAggregate(child))
        return true;
    }
    return false;
  }
}
