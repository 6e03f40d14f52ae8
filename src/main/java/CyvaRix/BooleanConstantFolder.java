package CyvaRix;

/**
 * Rewriter that folds constant boolean subexpressions of conditions.
 */
public class BooleanConstantFolder extends ExpressionRewriter {

  private boolean negated;

  /**
   * Creates the folder; the flag is passed on to constant detection and evaluation.
   */
  public BooleanConstantFolder(boolean negated) {
    this.negated = negated;
  }

  @Override
  protected ExprNode rewriteNode(ExprNode exp) throws Exception {
    if (exp instanceof Condition) {
      return simplify(exp);
    }
    return super.rewriteNode(exp);
  }

  @Override
  protected Expression rewriteExpression(Expression clause) throws Exception {
    if (clause instanceof SelectClause) {
      SelectClause sc = (SelectClause)clause;
      ColumnList cols = sc.getColumns();
      ColumnList newCols = new ColumnList<>();
      boolean updated = false;
      for (ExprNode item : (ColumnList<ExprNode>) cols) {
        ExprNode tmp = rewriteNode(item);
        if (tmp != item) updated = true;
        newCols.add(tmp);
      }
      if (updated) {
        if (clause instanceof AggregateSelectClause) {
          AggregateSelectClause ac = (AggregateSelectClause)clause;
          return new AggregateSelectClause(ac.getSource(), ac.getWhere(), newCols, ac.getGroupBy(), ac.getOrderBy(), ac.getAggregates());
        } else {
          return new SelectClause(sc.getSource(), sc.getWhere(), newCols, sc.getGroupBy(), sc.getOrderBy());
        }
      } else {
        return clause;
      }
    }
    return super.rewriteExpression(clause);
  }

  @Override
  protected Condition rewriteCondition(Condition exp) throws Exception {
    if (exp == null) return null;
    ExprNode newExp = simplify(exp);
    if (newExp instanceof Condition) {
      return (Condition)newExp;
    } else if (newExp == Literals.trueLiteral()) {
      return null;
    } else {
      return BetweenCondition.ALWAYS_FALSE;
    }
  }

  /**
   * Folds constant subexpressions of a condition and drops neutral operands of AND and OR.
   */
  private ExprNode simplify(ExprNode exp)
    throws Exception {
    if (ColumnCollector.isConstant(exp, negated)) {
      // If all columns of given expression are constants, folding the constants
      // produces a result constant on which we can simply evaluate the condition to
      // see if it's true or false and then simplify the exp.
      ConstantValue colVal = ColumnCollector.evaluate(exp, negated);
      if (colVal == ConstantValue.nullValue()) {
        return Literals.nullLiteral();
      } else if (colVal.asBoolean(false)) {
        return Literals.trueLiteral();
      } else {
        return Literals.falseLiteral();
      }
    }

    ExprNode containsAnyConstant = exp;

    if (exp instanceof LogicalExpression) {
      LogicalExpression andExp = (LogicalExpression)exp;
      ExprNode lExp = andExp.getLeft();
      ExprNode rExp = andExp.getRight();
      lExp = simplify(lExp);
      rExp = simplify(rExp);

      if (LogicalOperator.And == andExp.getOperator()) {
        if (ColumnCollector.isConstant(lExp, negated) && !ColumnCollector.isConstant(rExp, negated)) {
          if (isConstantTrue(lExp, negated)) {
            containsAnyConstant = rExp;
          }
        } else if (!ColumnCollector.isConstant(lExp, negated) && ColumnCollector.isConstant(rExp, negated)) {
          if (isConstantTrue(rExp, negated)) {
            containsAnyConstant = lExp;
          }
        } else {
          if  (lExp != andExp.getLeft() || rExp != andExp.getRight()) {
             containsAnyConstant = new LogicalExpression(lExp, LogicalOperator.And, rExp);
          }
        }
      } else if (LogicalOperator.Or == andExp.getOperator()) {
        if (ColumnCollector.isConstant(lExp, negated) && !ColumnCollector.isConstant(rExp, negated)) {
          if (isConstantFalse(lExp, negated)) {
            containsAnyConstant = rExp;
          }
        } else if (!ColumnCollector.isConstant(lExp, negated) && ColumnCollector.isConstant(rExp, negated)) {
          if (isConstantFalse(rExp, negated)) {
            containsAnyConstant = lExp;
          }
        } else {
          if (lExp != andExp.getLeft() || rExp != andExp.getRight()) {
            containsAnyConstant = new LogicalExpression(lExp, LogicalOperator.Or, rExp);
          }
        }
      }
    } else if (exp instanceof BetweenCondition) {
      BetweenCondition between = (BetweenCondition)exp;
      ExprNode lower = between.getLower();
      ExprNode higher = between.getUpper();

      ExprNode tmpLower = rewriteNode(lower);
      ExprNode tmpHigher = rewriteNode(higher);
      if (lower != tmpLower || higher != tmpHigher) {
        containsAnyConstant = new BetweenCondition(tmpLower,
          between.getOperator(), between.getModifier(), higher, between.getEscape());
      }
    } else if (exp instanceof UnaryExpression) {
      ExprNode arg = ((UnaryExpression)exp).getOperand();
      ExprNode tArg = rewriteNode(arg);
      if (arg != tArg) {
        containsAnyConstant = new UnaryExpression(tArg);
      }
    }
    return containsAnyConstant;
  }

  /**
   * Returns true if the expression evaluates to the boolean constant false.
   */
  private static boolean isConstantFalse(ExprNode constantExp, boolean negated) {
    boolean isConstantFalse = false;
    try {
      ConstantValue colVal = ColumnCollector.evaluate(constantExp, negated);
      if (colVal != null && ValueType.BOOLEAN == colVal.getType()) {
        isConstantFalse = (false == colVal.asBoolean(true));
      }
    } catch (Exception e) {
    }
    return isConstantFalse;
  }

  /**
   * Returns true if the expression evaluates to the boolean constant true.
   */
  private static boolean isConstantTrue(ExprNode constantExp, boolean negated) {
    boolean isConstantTrue = false;
    try {
      ConstantValue colVal = ColumnCollector.evaluate(constantExp, negated);
      if (colVal != null && ValueType.BOOLEAN == colVal.getType()) {
        isConstantTrue = (true == colVal.asBoolean(false));
      }
    } catch (Exception e) {
    }
    return isConstantTrue;
  }
}
