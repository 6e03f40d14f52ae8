/*
 * Rewrites a SELECT whose FROM is a FULL join into a select over a derived table built from a set
 * operation. The set operation takes the LEFT join form of the query and the RIGHT join form. The
 * outer select then reads one column reference built from the derived table's alias, and its own
 * filters, grouping, ordering and paging are cleared. Both sides of a compound statement are
 * walked. A select with no FROM is left as is. Each select has its scope resolved through
 * SelectResolver first. aliasCounter names the derived tables q0, q1 and so on within one
 * rewriter.
 */
package CyvaRix;

import java.util.List;

final class FullJoinRewriter extends BaseQueryVisitor {
  private int aliasCounter = 0;

  public FullJoinRewriter(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement stmt, SelectScope scope, Scope parentScope) throws Exception
  {
    // Each side of a set operation is rewritten separately with the same scopes; the compound
    // itself is not changed.
    if (stmt instanceof CompoundStatement) {
      visit(((CompoundStatement)stmt).getLeft(), scope, parentScope);
      visit(((CompoundStatement)stmt).getRight(), scope, parentScope);
      return;
    }

    SelectStatement select = ((SelectStatement)stmt);
    if (select.getFrom() == null)
      return;

    SelectResolver scopeVisitor = new SelectResolver(this, errors, scope, parentScope);
    scopeVisitor.resolve(select);

    // Only the top-level join kind of FROM is checked, so a FULL join nested deeper in FROM is not
    // rewritten here.
    if (select.getFrom().isJoin() && select.getFrom().getLink().getKind() == JoinType.FULL) {
      ColumnList selectList = select.getColumns();

      TableRef leftTable = withJoinKind(select.getFrom(), selectList, JoinType.LEFT);
      TableRef rightTable = withJoinKind(select.getFrom(), selectList, JoinType.RIGHT);

      // Rewrite the full join as the left join and, of the right join, the rows with no left match: every row kept
      ColumnReference leftColumn = leftColumn(select.getFrom().getLink().getCondition(), select.getFrom().getNestedTable());
      CompoundStatement compound = new CompoundStatement(cloneWithSource(leftTable, select), stmt.getContext());
      // With a left column, the right branch keeps only the rows where that column is NULL, so the
      // branches don't overlap and UNION ALL keeps every row. Example: T1 a=1,2 and T2 b=2,3 ON
      // a=b; LEFT gives (1,null),(2,2), and RIGHT filtered gives (null,3), for three rows. Without
      // such a column, UNION drops the rows both branches return.
      compound.setOperator(leftColumn == null ? SetOperator.UNION : SetOperator.UNION_ALL);
      SelectStatement right = cloneWithSource(rightTable, select);
      if (leftColumn != null) {
        Condition unmatched = new ComparisonExpression(leftColumn, ComparisonOperator.IS, Literal.nullValue());
        // The unmatched test is AND-ed onto any existing WHERE of the right branch rather than
        // replacing it.
        right.setWhere(right.getWhere() == null ? unmatched : new LogicalCondition(right.getWhere(), LogicalOperator.And, unmatched));
      }
      compound.setRight(right);

      // Post-increment, so the first rewrite by this instance is aliased q0 and the next q1.
      TableRef from = TableRef.ofQuery(compound).alias("q" + aliasCounter++).build();
      String alias = from.getAlias();

      ColumnReference column = new ColumnReference(TableRef.forAlias(alias).build());

      ColumnList columns = new ColumnList();
      columns.add(column);

      // The outer select is reset: offset 0 and limit -1 are the values RedundantJoinRewriter
      // treats as no offset and no limit.
      select.setColumns(columns);
      select.setFrom(from);
      select.setHaving((Condition)null);
      select.setGroupBy(new ColumnList());
      select.setWhere((Condition)null);
      select.setOrderBy(new ColumnList());
      select.setOffset(0);
      select.setLimit(-1);
      
    }
  }

  // The join of the same tables, with the same ON, as a join of the given kind.
  private TableRef withJoinKind(TableRef from, ColumnList<Expression> selectList, JoinType joinType) {
    ColumnLink link = from.getLink();
    return TableRef.from(from).link(new ColumnLink(joinType, link.getTable(), link.getCondition(), link.getColumns())).build();
  }

  // A left column the ON compares (in its AND-ed parts, not by IS): it has a value wherever the left side matches.
  private static ColumnReference leftColumn(Expression on, TableRef left) {
    if (on instanceof LogicalCondition && ((LogicalCondition) on).getOperator() == LogicalOperator.And) {
      ColumnReference c = leftColumn(((LogicalCondition) on).getLeft(), left);
      return c != null ? c : leftColumn(((LogicalCondition) on).getRight(), left);
    }
    // A bare comparison other than IS or IS NOT can qualify; OR, NOT and any other shape give
    // null, which the caller turns into UNION.
    if (!(on instanceof ComparisonExpression) || ((ComparisonExpression) on).getOperator() == ComparisonOperator.IS
        || ((ComparisonExpression) on).getOperator() == ComparisonOperator.IS_NOT)
      return null;
    List<TableRef> tables = new java.util.ArrayList<TableRef>();
    // Gathers the tables of the left side so a qualifier can be matched against any of them.
    SelectResolver.addTables(left, tables);
    for (Expression side : List.of(((ComparisonExpression) on).getLeft(), ((ComparisonExpression) on).getRight())) {
      // Only a ColumnReference whose qualifier names a table counts, and unqualified columns are
      // skipped. For ON t1.a = t2.b with t1 on the left, t1.a is returned.
      QueryColumn q = side instanceof ColumnReference ? ((ColumnReference) side).getQualifier() : null;
      if (q != null && q.getTable() != null && tables.stream().anyMatch(t -> SelectResolver.names(t, q.getTable())))
        return new ColumnReference(q);
    }
    return null;
  }

  /**
   * Builds a new select with a null context and the given FROM, taking every other clause from
   * src.
   */
  private SelectStatement cloneWithSource(TableRef newFrom, SelectStatement src) {
    SelectStatement newStmt = new SelectStatement(null);
    newStmt.setColumns(src.getColumns());
    newStmt.setFrom(newFrom);

    newStmt.setHaving(src.getHaving());
    newStmt.setGroupBy(src.getGroupBy());

    newStmt.setWhere(src.getWhere());
    newStmt.setOffset(src.getOffset());
    newStmt.setOrderBy(src.getOrderBy());
    newStmt.setLimit(src.getLimit());
    return newStmt;
  }
}
