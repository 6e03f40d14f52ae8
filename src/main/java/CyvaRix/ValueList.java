package CyvaRix;

/** The (v1, v2, ...) of IN. */
public class ValueList extends Expression {
  private final ColumnList<Expression> values;

  public ValueList(ColumnList<Expression> values) {
    this.values = values;
  }

  public ColumnList<Expression> getValues() {
    return values;
  }

  /** () : the empty grouping set of GROUP BY (). */
  @Override
  public boolean isEmpty() {
    return values.isEmpty();
  }
}
