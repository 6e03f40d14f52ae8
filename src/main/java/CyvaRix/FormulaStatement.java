package CyvaRix;

/** A statement whose items are formulas that may name each other by alias. */
public interface FormulaStatement {
  ColumnList<Expression> getItems();
}
