/*
 * Buffers filter terms passed to add and, on applyFilter, folds them into one tree whose
 * expression goes to the base builder, emptying the buffer for the next group.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.List;

public class ExpressionCollector extends ExpressionBuilder {

  private List<FilterTerm> items = new ArrayList<FilterTerm>();

  public ExpressionCollector() {
    super(null);
  }

  public void applyFilter(int t, LogicalOperator op) throws Exception {
    FilterTreeBuilder filter = new FilterTreeBuilder(op);
    FilterTerm tree = filter.build(items, t);
    items.clear();
    super.add(tree.toExpression());
  }

  @Override
  protected ExpressionBuilder copy() {
    ExpressionCollector copy = new ExpressionCollector();    
    for (FilterTerm s : items)
      copy.items.add(s);    
    return copy;
  }

  @Override
  protected void reset() {
    items.clear();
    super.add(null);
  }

  @Override
  public boolean isEmpty() {
    // Reports only on terms still buffered, not on what applyFilter has already handed on.
    return items.size() == 0;
  }

  @Override
  public void add(Object term) {
    // Anything that is not a FilterTerm fails here with a ClassCastException.
    items.add((FilterTerm)term);
  }
}
