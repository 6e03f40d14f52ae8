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

  /**
   * Whether the expression reads no row and can be evaluated here: literals, and comparisons, AND, OR and NOT
   * of them.
   */
  public static boolean isConstant(Expression e, boolean negated) {
    if (e instanceof Literal)
      return true;
    if (!(e instanceof ComparisonExpression || e instanceof LogicalCondition || e instanceof NotCondition))
      return false;
    if (e instanceof ComparisonExpression && ((ComparisonExpression) e).getRight() instanceof ValueList)
      return false;
    for (Expression child : BaseTableSource.children(e)) {
      if (!isConstant(child, negated))
        return false;
    }
    return true;
  }

  /** The value of a constant expression (isConstant), negated when asked. */
  public static ConstantValue evaluate(Expression e, boolean negated) {
    Object v = value(e);
    return ConstantValue.of(negated && v instanceof Boolean ? !(Boolean) v : v);
  }

  private static Object value(Expression e) {
    if (e instanceof Literal) {
      Literal l = (Literal) e;
      return l.getType() == ValueType.NULL ? null : l.getType() == ValueType.BOOLEAN ? Boolean.valueOf(l.getValue())
          : l.getType() == ValueType.NUMBER ? new java.math.BigDecimal(l.getValue()) : l.getValue();
    }
    if (e instanceof NotCondition) {
      Object v = value(((NotCondition) e).getInner());
      return v == null ? null : !(Boolean) v;
    }
    if (e instanceof LogicalCondition) {
      LogicalCondition c = (LogicalCondition) e;
      Object l = value(c.getLeft());
      Object r = value(c.getRight());
      Boolean decided = c.getOperator() == LogicalOperator.And ? Boolean.FALSE : Boolean.TRUE;
      if (decided.equals(l) || decided.equals(r))
        return decided;
      return l == null || r == null ? null : !decided;
    }
    ComparisonExpression c = (ComparisonExpression) e;
    Object l = value(c.getLeft());
    if (c.getOperator() == ComparisonOperator.IS || c.getOperator() == ComparisonOperator.IS_NOT)
      return (l == null) == (c.getOperator() == ComparisonOperator.IS);
    Object r = value(c.getRight());
    if (l == null || r == null)
      return null;
    if (c.getOperator() == ComparisonOperator.LIKE || c.getOperator() == ComparisonOperator.NOT_LIKE)
      return RecordEngine.like(l.toString(), r.toString()) == (c.getOperator() == ComparisonOperator.LIKE);
    int cmp = RecordEngine.compare(l, r);
    switch (c.getOperator()) {
      case EQUAL: return cmp == 0;
      case NOT_EQUAL: return cmp != 0;
      case BIGGER: return cmp > 0;
      case BIGGER_EQUAL: return cmp >= 0;
      case SMALLER: return cmp < 0;
      default: return cmp <= 0;
    }
  }

  /** The conditions joined with the operator, left to right; null for none. */
  public static Condition combine(List<? extends Expression> conditions, LogicalOperator op) {
    ExpressionCollector collector = new ExpressionCollector();
    for (Expression c : conditions)
      collector.add(new FilterTerm(c));
    try {
      collector.applyFilter(conditions.size(), op);
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
    return (Condition) collector.build();
  }
}
