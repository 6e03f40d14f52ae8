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

    ScopeVisitor scopeVisitor = new ScopeVisitor(this, errors, scope, parentScope);
    scopeVisitor.visitSelect(select);

    if (select.getFrom().isJoin() && select.getFrom().getJoinSpec().getType() == JoinType.FULL) {
      ColumnList selectList = select.getColumns();

      TableRef leftTable = applyJoinFilters(select.getFrom(), selectList, JoinType.LEFT);
      TableRef rightTable = applyJoinFilters(select.getFrom(), selectList, JoinType.RIGHT);

      // Rewrite the full join as a union of the left and right joins
      CompoundStatement compound = new CompoundStatement(cloneWithSource(leftTable, select), stmt.getContext());
      compound.setOperator(SetOperator.UNION);
      compound.setRight(cloneWithSource(rightTable, select));

      TableRef from = TableRef.ofQuery(compound).alias("q" + aliasCounter++).build();
      String alias = from.getSource();

      ColumnReference column = new ColumnReference(TableRef.of(alias).build());

      ColumnList columns = new ColumnList();
      columns.add(column);

      select.setSelectList(columns);
      select.setFrom(from);
      select.setHaving((Predicate)null);
      select.setGroupBy(new ColumnList(), false);
      select.setWhere((Predicate)null);
      select.setOrderBy(new ColumnList());
      select.setOffset((Operand)null);
      select.setLimit((Operand)null);
      
    }
  }

  private TableRef applyJoinFilters(TableRef from, ColumnList<JoinSpec> specs, JoinType joinType) {
    TableRef newTable = TableRef.of(from.getName()).alias(from.getAlias()).source(from.getSource()).joinKey((JoinSpec)null)
        .columns(from.getColumns()).filter(from.getFilter()).hints(from.getHints()).parameters(from.getParameters())
        .options(from.getOptions()).build();
    for (JoinSpec spec : specs) {
      newTable = JoinRewriteUtil.addJoinFilter(newTable, spec.getColumn(), joinType, spec.getOperator(), spec.getValue(), spec.getFlag());
    }

    return newTable;
  }

  private SelectStatement cloneWithSource(TableRef newFrom, SelectStatement src) {
    SelectStatement newStmt = new SelectStatement(null);
    newStmt.setSelectList(src.getSelectList());
    newStmt.setFrom(newFrom);

    newStmt.setHaving(src.getHaving());
    newStmt.setGroupBy(src.getGroupBy(), src.isWithRollup());

    newStmt.setWhere(src.getWhere());
    newStmt.setOffset(src.getOffset());
    newStmt.setOrderBy(src.getOrderBy());
    newStmt.setLimit(src.getLimit());
    return newStmt;
  }
}
