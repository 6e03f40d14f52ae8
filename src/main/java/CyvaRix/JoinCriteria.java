package CyvaRix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Places the join conditions of a folded FROM: each AND-part of WHERE that compares columns of two tables of an
 * inner join becomes part of the ON of the smallest join holding those tables; an inner join left without a
 * condition is a cross join.
 */
public class JoinCriteria extends BaseQueryVisitor {

  public JoinCriteria(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    if (!(statement instanceof SelectStatement) || statement.getFrom() == null)
      return;
    SelectStatement select = (SelectStatement) statement;
    TableRef from = select.getFrom();
    List<Expression> kept = new ArrayList<Expression>();
    for (Expression part : conjuncts(select.getWhere(), new ArrayList<Expression>())) {
      Set<String> tables = new HashSet<String>();
      TableRef placed = part instanceof Condition && tables(part, tables) && tables.size() > 1 ? place(from, part, tables) : null;
      if (placed == null)
        kept.add(part);
      else
        from = placed;
    }
    select.setFrom(crossWhereNoCondition(from));
    select.setWhere(ColumnCollector.combine(kept, LogicalOperator.And));
  }

  static List<Expression> conjuncts(Expression e, List<Expression> parts) {
    if (e instanceof LogicalCondition && ((LogicalCondition) e).getOperator() == LogicalOperator.And) {
      conjuncts(((LogicalCondition) e).getLeft(), parts);
      conjuncts(((LogicalCondition) e).getRight(), parts);
    } else if (e != null) {
      parts.add(e);
    }
    return parts;
  }

  // The tables (upper-case qualifiers) the condition reads; false when a column is unqualified or a subquery is in it.
  private static boolean tables(Expression e, Set<String> tables) {
    if (e instanceof DelegatingNode || e instanceof ExistsWrapper)
      return false;
    if (e instanceof ColumnReference) {
      String q = ((ColumnReference) e).getQualifierName();
      if (q == null)
        return false;
      tables.add(q.toUpperCase(java.util.Locale.ROOT));
    }
    for (Expression child : BaseTableSource.children(e)) {
      if (!tables(child, tables))
        return false;
    }
    return true;
  }

  private static boolean covers(TableRef t, Set<String> tables) {
    List<TableRef> all = new ArrayList<TableRef>();
    SelectResolver.addTables(t, all);
    for (String name : tables) {
      if (all.stream().noneMatch(r -> SelectResolver.names(r, name)))
        return false;
    }
    return true;
  }

  // The join with the condition added to the smallest inner join over the tables; null when there is none.
  private static TableRef place(TableRef t, Expression condition, Set<String> tables) {
    if (!t.isJoin() || !covers(t, tables))
      return null;
    ColumnLink link = t.getLink();
    // not into the side an outer join fills with NULLs
    JoinType k = link.getKind();
    TableRef left = k == JoinType.RIGHT || k == JoinType.FULL ? null : place(t.getNestedTable(), condition, tables);
    if (left != null)
      return TableRef.from(t).nestedTable(left).build();
    TableRef right = k == JoinType.LEFT || k == JoinType.FULL ? null : place(link.getTable(), condition, tables);
    if (right != null)
      return TableRef.from(t).link(new ColumnLink(link.getKind(), right, link.getCondition(), link.getColumns())).build();
    if (link.getKind() != JoinType.INNER)
      return null;
    Condition on = link.getCondition() == null ? (Condition) condition
        : new LogicalCondition(link.getCondition(), LogicalOperator.And, condition);
    return TableRef.from(t).link(new ColumnLink(JoinType.INNER, link.getTable(), on, link.getColumns())).build();
  }

  private static TableRef crossWhereNoCondition(TableRef t) {
    if (!t.isJoin())
      return t;
    ColumnLink link = t.getLink();
    JoinType kind = link.getKind() == JoinType.INNER && link.getCondition() == null && link.getColumns() == null
        ? JoinType.CROSS : link.getKind();
    return TableRef.from(t).nestedTable(crossWhereNoCondition(t.getNestedTable()))
        .link(new ColumnLink(kind, crossWhereNoCondition(link.getTable()), link.getCondition(), link.getColumns())).build();
  }
}
