package CyvaRix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** What the rules ask of a statement's columns and conditions. */
public final class ColumnCollector {
  private static final Set<String> AGGREGATES = Set.of("COUNT", "COUNT_BIG", "SUM", "MIN", "MAX", "AVG");

  private ColumnCollector() {
  }

  /** The columns the FROM tables of a SELECT bring into scope, as the provider gives them. */
  public static ColumnList<QueryColumn> collectColumns(Statement statement, ColumnProvider provider) throws Exception {
    ColumnList<QueryColumn> columns = new ColumnList<QueryColumn>();
    List<TableRef> tables = new ArrayList<TableRef>();
    if (statement instanceof SelectStatement) {
      for (TableRef t : ((SelectStatement) statement).getFromTables())
        SelectResolver.addTables(t, tables);
    }
    for (TableRef t : tables)
      columns.addAll(provider.getColumns(t));
    return columns;
  }

  /** Adds to target the items of source the ranker ranks 0 or more. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void filterColumns(ColumnList source, ColumnList target, Ranker ranker) {
    for (Object item : source) {
      if (ranker.rank((Expression) item) >= 0)
        target.add(item);
    }
  }

  public static boolean isAggregate(String functionName) {
    return functionName != null && AGGREGATES.contains(functionName.toUpperCase(Locale.ROOT));
  }

  /** The conditions joined with the operator, left to right; null for none. */
  public static Condition combine(List<? extends Expression> conditions, LogicalOperator op) {
    Expression result = null;
    for (Expression c : conditions)
      result = result == null ? c : new LogicalCondition(result, op, c);
    return (Condition) result;
  }
}
