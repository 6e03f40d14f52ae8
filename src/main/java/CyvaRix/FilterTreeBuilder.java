package CyvaRix;

import java.util.List;

/** Joins filter terms with one operator, left to right, into one term. */
public class FilterTreeBuilder {
  private final LogicalOperator operator;

  public FilterTreeBuilder(LogicalOperator operator) {
    this.operator = operator;
  }

  /** The first count terms joined; an empty term for none. */
  public FilterTerm build(List<FilterTerm> terms, int count) {
    Expression tree = null;
    for (int i = 0; i < count && i < terms.size(); i++) {
      Expression e = terms.get(i).toExpression();
      tree = tree == null ? e : new LogicalCondition(tree, operator, e);
    }
    return new FilterTerm(tree);
  }
}
