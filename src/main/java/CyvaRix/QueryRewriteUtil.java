package CyvaRix;

import java.util.function.UnaryOperator;

/** Builds joins and rebuilds expressions for the rewrite rules. */
public final class QueryRewriteUtil {
  private QueryRewriteUtil() {
  }

  /** left kind JOIN right ON condition; keepLeft/keepRight turn the join into an outer join keeping that side's rows. */
  public static TableRef join(TableRef left, TableRef right, JoinType kind, boolean keepLeft, boolean keepRight,
      Condition condition) {
    JoinType type = keepLeft && keepRight ? JoinType.FULL : keepLeft ? JoinType.LEFT : keepRight ? JoinType.RIGHT : kind;
    return new TableRef.Builder().nestedTable(left).link(new ColumnLink(type, right, condition, null)).build();
  }

  /** The condition with the columns of one table read from another (by its alias). */
  public static Expression replaceTable(Expression condition, Object unused, TableSubstitution substitution) {
    return transform(condition, e -> e instanceof ColumnReference ? substitution.apply((ColumnReference) e) : e);
  }

  /** The expression rebuilt bottom-up, each node replaced by what the function makes of it; subqueries are kept. */
  public static Expression transform(Expression e, UnaryOperator<Expression> f) {
    if (e == null)
      return null;
    Expression copy = e;
    if (e instanceof LogicalCondition) {
      LogicalCondition c = (LogicalCondition) e;
      copy = new LogicalCondition(transform(c.getLeft(), f), c.getOperator(), transform(c.getRight(), f));
    } else if (e instanceof NotCondition) {
      copy = new NotCondition(transform(((NotCondition) e).getInner(), f));
    } else if (e instanceof ComparisonExpression) {
      ComparisonExpression c = (ComparisonExpression) e;
      copy = new ComparisonExpression(transform(c.getLeft(), f), c.getOperator(), transform(c.getRight(), f));
    } else if (e instanceof BetweenCondition) {
      BetweenCondition b = (BetweenCondition) e;
      copy = new BetweenCondition(transform(b.getOperand(), f), transform(b.getLower(), f), transform(b.getUpper(), f), b.isNegated());
    } else if (e instanceof FunctionCall) {
      FunctionCall c = (FunctionCall) e;
      ColumnList<Expression> args = new ColumnList<Expression>();
      for (Expression arg : c.getArguments())
        args.add(transform(arg, f));
      copy = new FunctionCall(c.getName(), args, c.isDistinct());
    } else if (e instanceof ValueList) {
      ColumnList<Expression> values = new ColumnList<Expression>();
      for (Expression v : ((ValueList) e).getValues())
        values.add(transform(v, f));
      copy = new ValueList(values);
    }
    if (copy != e)
      copy.setAlias(e.getAlias());
    return f.apply(copy);
  }
}
