package CyvaRix;

/** Rewrites an expression node (under its parent) into another: canRewrite says whether it would. */
public interface ExpressionRule {
  boolean canRewrite(Expression node, Expression parent);

  Expression rewrite(Expression node, Expression parent);
}
