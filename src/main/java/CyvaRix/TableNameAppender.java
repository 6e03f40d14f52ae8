package CyvaRix;

import java.util.List;

/**
 * Qualifies the unqualified columns of a query with the name (alias) of the table they belong to, so that they
 * stay unambiguous when tables are joined to the query (NESTED_QUERYn of a rewritten subquery).
 */
public class TableNameAppender extends BaseQueryVisitor {

  public TableNameAppender(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    SelectStatement select = resolvedSelect(statement, selectScope, scope);
    if (select == null)
      return;
    mapItemsAndWhere(select, TableNameAppender::qualify);
    ColumnList<Expression> groupBy = new ColumnList<Expression>();
    for (Expression e : select.getGroupBy())
      groupBy.add(qualify(e));
    select.setGroupBy(groupBy);
    select.setHaving((Condition) qualify(select.getHaving()));
    ColumnList<OrderByItem> orderBy = new ColumnList<OrderByItem>();
    for (OrderByItem item : select.getOrderBy())
      orderBy.add(new OrderByItem(qualify(item.getExpression()), item.getOrder()));
    select.setOrderBy(orderBy);
  }

  // Each unqualified column bound to a table, qualified with the table's name (ExpressionTransformer).
  private static Expression qualify(Expression e) {
    ExpressionTransformer transformer = new ExpressionTransformer();
    return QueryRewriteUtil.transform(e, node -> {
      ExpressionRule rule = transformer.withContext(node.getQualifier());
      return rule.canRewrite(node, null) ? rule.rewrite(node, null) : node;
    });
  }
}
