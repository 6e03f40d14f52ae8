package CyvaRix;

import java.math.BigDecimal;

/**
 * Decides whether one range criterion of a column (x > 5) makes another of the same column (x > 3) redundant,
 * when both are joined by AND or by OR.
 */
public abstract class CriteriaComparator {
  public enum Comparison {
    NOT_COMPARABLE,
    LESS,
    EQUAL,
    GREATER
  }

  /** The comparator drops a criterion another one covers. */
  protected boolean hasDeletingRule;
  /** The comparator merges two criteria into one. */
  protected boolean hasMergingRule;

  public abstract boolean isSubsumed(ComparisonExpression origin, ComparisonExpression dest, int index,
      LogicalOperator logicalOp) throws Exception;

  /**
   * The first literal against the second: numbers by value, texts as text; a number and a text, or other
   * nodes, don't compare. The index is the column's position in its table (-99 for a derived table's column).
   */
  protected Comparison compareValues(Expression first, Expression second, int index) {
    if (!(first instanceof Literal) || !(second instanceof Literal))
      return Comparison.NOT_COMPARABLE;
    Literal a = (Literal) first;
    Literal b = (Literal) second;
    int c;
    if (a.getType() == ValueType.NUMBER && b.getType() == ValueType.NUMBER)
      c = new BigDecimal(a.getValue()).compareTo(new BigDecimal(b.getValue()));
    else if (a.getType() == ValueType.STRING && b.getType() == ValueType.STRING)
      c = a.getValue().compareTo(b.getValue());
    else
      return Comparison.NOT_COMPARABLE;
    return c < 0 ? Comparison.LESS : c == 0 ? Comparison.EQUAL : Comparison.GREATER;
  }
}
