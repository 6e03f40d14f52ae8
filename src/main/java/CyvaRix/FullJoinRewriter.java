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

    if (select.getFrom().isJoin() && select.getFrom().getLink().getKind() == JoinType.FULL) {
      ColumnList selectList = select.getColumns();

      TableRef leftTable = applyJoinFilters(select.getFrom(), selectList, JoinType.LEFT);
      TableRef rightTable = applyJoinFilters(select.getFrom(), selectList, JoinType.RIGHT);

      // Rewrite the full join as a union of the left and right joins
      CompoundStatement compound = new CompoundStatement(cloneWithSource(leftTable, select), stmt.getContext());
      compound.setOperator(SetOperator.UNION);
      compound.setRight(cloneWithSource(rightTable, select));

      TableRef from = TableRef.ofQuery(compound).alias("q" + aliasCounter++).build();
      String alias = from.getAlias();

      ColumnReference column = new ColumnReference(TableRef.forAlias(alias).build());

      ColumnList columns = new ColumnList();
      columns.add(column);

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
  private TableRef applyJoinFilters(TableRef from, ColumnList<Expression> selectList, JoinType joinType) {
    ColumnLink link = from.getLink();
    return TableRef.from(from).link(new ColumnLink(joinType, link.getTable(), link.getCondition(), link.getColumns())).build();
  }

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
