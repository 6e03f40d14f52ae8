package CyvaRix;

import java.util.List;

/**
 * Replaces the aliases of the select list used in GROUP BY, ORDER BY or HAVING with the expressions they name,
 * so that the clause reads the table's columns. In ORDER BY an alias names the result column even where a table
 * column has the same name; in GROUP BY and HAVING a table column comes first.
 */
public class AliasRewriter extends BaseQueryVisitor {
  private final AliasContext context;

  public AliasRewriter(BaseQueryVisitor parent, List<Exception> errors, AliasContext context) {
    super(parent, errors);
    this.context = context;
  }

  @Override
  public void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    SelectStatement select = resolvedSelect(statement, selectScope, scope);
    if (select == null)
      return;
    if (context == AliasContext.GROUPBY) {
      ColumnList<Expression> groupBy = new ColumnList<Expression>();
      for (Expression e : select.getGroupBy())
        groupBy.add(replace(e, select));
      select.setGroupBy(groupBy);
    } else if (context == AliasContext.ORDERBY) {
      ColumnList<OrderByItem> orderBy = new ColumnList<OrderByItem>();
      for (OrderByItem item : select.getOrderBy())
        orderBy.add(new OrderByItem(replace(item.getExpression(), select), item.getOrder()));
      select.setOrderBy(orderBy);
    } else if (select.getHaving() != null) {
      select.setHaving((Condition) replace(select.getHaving(), select));
    }
  }

  private Expression replace(Expression e, SelectStatement select) {
    return QueryRewriteUtil.transform(e, node -> {
      if (!(node instanceof ColumnReference) || ((ColumnReference) node).getQualifierName() != null
          || ((ColumnReference) node).isStar())
        return node;
      QueryColumn bound = node.getQualifier();
      if (context != AliasContext.ORDERBY && bound != null && bound.getTable() != null)
        return node;
      for (Expression item : select.getColumns()) {
        if (item.hasAlias() && StringUtil.equalsIgnoreCase(item.getAlias(), node.getName())) {
          Expression named = (Expression) item.clone();
          named.setAlias(null);
          return named;
        }
      }
      return node;
    });
  }
}
