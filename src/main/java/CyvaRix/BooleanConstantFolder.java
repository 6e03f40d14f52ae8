package CyvaRix;

/**
 * Rewriter that folds constant boolean subexpressions of conditions.
 */
public class BooleanConstantFolder extends ExpressionRewriter {

  /**
   * Passed unchanged to every constant check and evaluation, so all folding in one instance uses
   * the same setting.
   */
  private boolean negated;

  /**
   * Creates the folder; the flag is passed on to constant detection and evaluation.
   */
  public BooleanConstantFolder(boolean negated) {
    this.negated = negated;
  }

  @Override
  protected Expression rewriteNode(Expression exp) throws Exception {
    // Conditions met during general node rewriting are folded too, not only those handed to
    // rewriteCondition.
    if (exp instanceof Condition) {
      return simplify(exp);
    }
    return super.rewriteNode(exp);
  }

  @Override
  protected Condition rewriteCondition(Condition exp) throws Exception {
    // Null means no condition and stays null.
    if (exp == null) return null;
    Expression newExp = simplify(exp);
    if (newExp instanceof Condition) {
      return (Condition)newExp;
    } else if (newExp == Literal.trueValue()) {
      return null;
    } else if (!ColumnCollector.isConstant(newExp, negated)) {
      // a boolean column or call left alone: the condition stays as written
      return exp;
    } else {
      // The constants left here are the false and null literals. Both make the condition always
      // false.
      return BetweenCondition.ALWAYS_FALSE;
    }
  }

  /**
   * Folds constant subexpressions of a condition and drops neutral operands of AND and OR.
   */
  private Expression simplify(Expression exp)
    throws Exception {
    if (ColumnCollector.isConstant(exp, negated)) {
      // If all columns of given expression are constants, folding the constants
      // produces a result constant on which we can simply evaluate the condition to
      // see if it's true or false and then simplify the exp.
      ConstantValue colVal = ColumnCollector.evaluate(exp, negated);
      // Checked before asBoolean so that an unknown result stays a null literal instead of turning
      // false.
      if (colVal == ConstantValue.nullValue()) {
        return Literal.nullValue();
      } else if (colVal.asBoolean(false)) {
        return Literal.trueValue();
      } else {
        return Literal.falseValue();
      }
    }

    Expression simplified = exp;

    if (exp instanceof LogicalCondition) {
      LogicalCondition logical = (LogicalCondition)exp;
      Expression lExp = logical.getLeft();
      Expression rExp = logical.getRight();
      lExp = simplify(lExp);
      rExp = simplify(rExp);

      if (LogicalOperator.And == logical.getOperator()) {
        // In AND only a constant true operand is neutral and dropped. A constant false operand
        // leaves the original node untouched.
        if (ColumnCollector.isConstant(lExp, negated) && !ColumnCollector.isConstant(rExp, negated)) {
          if (isConstantTrue(lExp, negated)) {
            simplified = rExp;
          }
        } else if (!ColumnCollector.isConstant(lExp, negated) && ColumnCollector.isConstant(rExp, negated)) {
          if (isConstantTrue(rExp, negated)) {
            simplified = lExp;
          }
        } else {
          // A new node is built only when an operand changed by identity, so an unchanged tree
          // keeps its instances.
          if  (lExp != logical.getLeft() || rExp != logical.getRight()) {
             simplified = new LogicalCondition(lExp, LogicalOperator.And, rExp);
          }
        }
      } else if (LogicalOperator.Or == logical.getOperator()) {
        // In OR the neutral operand is a constant false.
        if (ColumnCollector.isConstant(lExp, negated) && !ColumnCollector.isConstant(rExp, negated)) {
          if (isConstantFalse(lExp, negated)) {
            simplified = rExp;
          }
        } else if (!ColumnCollector.isConstant(lExp, negated) && ColumnCollector.isConstant(rExp, negated)) {
          if (isConstantFalse(rExp, negated)) {
            simplified = lExp;
          }
        } else {
          if (lExp != logical.getLeft() || rExp != logical.getRight()) {
            simplified = new LogicalCondition(lExp, LogicalOperator.Or, rExp);
          }
        }
      }
    } else if (exp instanceof BetweenCondition) {
      BetweenCondition between = (BetweenCondition)exp;
      Expression lower = between.getLower();
      Expression higher = between.getUpper();

      // Only the bounds are rewritten. The tested operand is reused as is.
      Expression tmpLower = rewriteNode(lower);
      Expression tmpHigher = rewriteNode(higher);
      if (lower != tmpLower || higher != tmpHigher) {
        simplified = new BetweenCondition(between.getOperand(), tmpLower, tmpHigher, between.isNegated());
      }
    } else if (exp instanceof NotCondition) {
      Expression arg = ((NotCondition)exp).getInner();
      Expression tArg = rewriteNode(arg);
      if (arg != tArg) {
        simplified = new NotCondition(tArg);
      }
    }
    return simplified;
  }

  /**
   * Returns true if the expression evaluates to the boolean constant false.
   */
  private static boolean isConstantFalse(Expression constantExp, boolean negated) {
    boolean isConstantFalse = false;
    try {
      ConstantValue colVal = ColumnCollector.evaluate(constantExp, negated);
      if (colVal != null && ValueType.BOOLEAN == colVal.getType()) {
        // The default of true means a value that can't be read as a boolean doesn't count as
        // false. Any evaluation error also yields false.
        isConstantFalse = (false == colVal.asBoolean(true));
      }
    } catch (Exception e) {
    }
    return isConstantFalse;
  }

  /**
   * Returns true if the expression evaluates to the boolean constant true.
   */
  private static boolean isConstantTrue(Expression constantExp, boolean negated) {
    boolean isConstantTrue = false;
    try {
      ConstantValue colVal = ColumnCollector.evaluate(constantExp, negated);
      if (colVal != null && ValueType.BOOLEAN == colVal.getType()) {
        // The default of false mirrors isConstantFalse: only a readable boolean true counts.
        isConstantTrue = (true == colVal.asBoolean(false));
      }
    } catch (Exception e) {
    }
    return isConstantTrue;
  }
}
