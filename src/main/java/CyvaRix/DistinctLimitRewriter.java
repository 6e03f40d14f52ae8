package CyvaRix;

import java.util.List;

/**
 * A SELECT of aggregates without GROUP BY gives one row: its DISTINCT and a LIMIT of one or more rows change
 * nothing and are dropped.
 */
public class DistinctLimitRewriter extends BaseQueryVisitor {

  public DistinctLimitRewriter(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    SelectStatement select = resolvedSelect(statement, selectScope, scope);
    if (select == null || !select.getGroupBy().isEmpty() || select.getColumns().isEmpty())
      return;
    for (Expression item : select.getColumns()) {
      if (!ProjectionUtil.containsAggregate(new ColumnList<Expression>(List.of(item))))
        return;
    }
    select.setDistinct(false);
    if (select.getLimit() >= 1 && select.getOffset() == 0)
      select.setLimit(-1);
  }
}
