package CyvaRix;

/** x LIKE 'text' without % or _ is x = 'text' (NOT LIKE: <>), which SAP can take as a plain comparison. */
public class LikeToEqualsRewriter {

  public void rewrite(TableExpression table) throws Exception {
    for (SelectStatement select : table.getSelects())
      select.setWhere((Condition) QueryRewriteUtil.transform(select.getWhere(), LikeToEqualsRewriter::plain));
  }

  private static Expression plain(Expression node) {
    if (!(node instanceof ComparisonExpression))
      return node;
    ComparisonExpression c = (ComparisonExpression) node;
    boolean like = c.getOperator() == ComparisonOperator.LIKE;
    if (!like && c.getOperator() != ComparisonOperator.NOT_LIKE || !(c.getRight() instanceof Literal)
        || ((Literal) c.getRight()).getType() != ValueType.STRING)
      return node;
    String pattern = ((Literal) c.getRight()).getValue();
    if (pattern.indexOf('%') >= 0 || pattern.indexOf('_') >= 0)
      return node;
    return new ComparisonExpression(c.getLeft(), like ? ComparisonOperator.EQUAL : ComparisonOperator.NOT_EQUAL, c.getRight());
  }
}
