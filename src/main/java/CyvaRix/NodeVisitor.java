package CyvaRix;

import java.util.List;

/**
 * Predicts conditions of a one-table query that hold for every row: a key column of a SAP table always has a value,
 * so key IS NOT NULL is true (dropped) and key IS NULL false.
 */
public class NodeVisitor extends BaseQueryVisitor {

  public NodeVisitor(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    SelectStatement select = resolvedSelect(statement, selectScope, scope);
    if (select == null || select.getFromTables().size() != 1 || select.getFrom().isJoin() || select.getFrom().isDerived()
        || select.getFrom().getUnpivot() != null || select.getWhere() == null)
      return;
    TableRef table = select.getFrom();
    List<String> keys = new java.util.ArrayList<String>();
    for (ColumnMetadata m : selectScope.getColumns(table.getCatalog(), table.getSchema(), table.getTableName())) {
      if (StringUtil.toBoolean(m.getProperty("IsKey"), false))
        keys.add(m.getName());
    }
    Expression where = QueryRewriteUtil.transform(select.getWhere(), node -> {
      if (!(node instanceof ComparisonExpression))
        return node;
      ComparisonExpression c = (ComparisonExpression) node;
      boolean isNot = c.getOperator() == ComparisonOperator.IS_NOT;
      if (!isNot && c.getOperator() != ComparisonOperator.IS || !(c.getLeft() instanceof ColumnReference)
          || keys.stream().noneMatch(k -> StringUtil.equalsIgnoreCase(k, c.getLeft().getName())))
        return node;
      return isNot ? Literal.trueValue() : Literal.falseValue();
    });
    // the predicted constants fold away
    select.setWhere(where instanceof Condition ? new BooleanConstantFolder(false).rewriteCondition((Condition) where)
        : where == Literal.trueValue() ? null : BetweenCondition.ALWAYS_FALSE);
  }
}
