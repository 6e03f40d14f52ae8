package CyvaRix;

/** VALUES (expression, ...), (expression, ...) ... */
public class ValuesStatement extends Statement {
  private final ColumnList<ColumnList<Expression>> rows;

  public ValuesStatement(ColumnList<ColumnList<Expression>> rows, ParserContext context) {
    super(context);
    this.rows = rows;
  }

  public ColumnList<ColumnList<Expression>> getRows() {
    return rows;
  }
}
