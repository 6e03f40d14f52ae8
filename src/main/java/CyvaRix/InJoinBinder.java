package CyvaRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the IN conditions of an inner join's ON that read one side only to the WHERE: there they are tested
 * once on each joined row instead of on each pair of rows the join tries.
 */
public class InJoinBinder extends BaseQueryVisitor {

  public InJoinBinder(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    SelectStatement select = resolvedSelect(statement, selectScope, scope);
    if (select == null || select.getFrom() == null || !select.getFrom().isJoin() || select.getFromTables().size() != 1)
      return;
    List<Expression> moved = new ArrayList<Expression>();
    select.setFrom(bind(select.getFrom(), moved));
    if (select.getWhere() != null)
      moved.add(0, select.getWhere());
    select.setWhere(ColumnCollector.combine(moved, LogicalOperator.And));
  }

  private static TableRef bind(TableRef t, List<Expression> moved) {
    if (!t.isJoin())
      return t;
    ColumnLink link = t.getLink();
    TableRef left = link.getKind() == JoinType.INNER ? bind(t.getNestedTable(), moved) : t.getNestedTable();
    TableRef right = link.getKind() == JoinType.INNER ? bind(link.getTable(), moved) : link.getTable();
    Condition on = link.getCondition();
    if (link.getKind() == JoinType.INNER && on != null) {
      List<Expression> kept = new ArrayList<Expression>();
      for (Expression part : JoinCriteria.conjuncts(on, new ArrayList<Expression>())) {
        if (isIn(part) && oneSide(part, t))
          moved.add(part);
        else
          kept.add(part);
      }
      on = ColumnCollector.combine(kept, LogicalOperator.And);
    }
    JoinType kind = link.getKind() == JoinType.INNER && on == null && link.getColumns() == null ? JoinType.CROSS : link.getKind();
    return TableRef.from(t).nestedTable(left).link(new ColumnLink(kind, right, on, link.getColumns())).build();
  }

  private static boolean isIn(Expression e) {
    return e instanceof ComparisonExpression && (((ComparisonExpression) e).getOperator() == ComparisonOperator.IN
        || ((ComparisonExpression) e).getOperator() == ComparisonOperator.NOT_IN);
  }

  // The IN's column is qualified with a table of one side of the join.
  private static boolean oneSide(Expression in, TableRef join) {
    Expression left = ((ComparisonExpression) in).getLeft();
    String q = left instanceof ColumnReference ? ((ColumnReference) left).getQualifierName() : null;
    if (q == null || !(((ComparisonExpression) in).getRight() instanceof ValueList))
      return false;
    List<TableRef> tables = new ArrayList<TableRef>();
    SelectResolver.addTables(join, tables);
    return tables.stream().anyMatch(t -> SelectResolver.names(t, q));
  }
}
