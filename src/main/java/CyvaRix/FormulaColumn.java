package CyvaRix;

// A computed item of the select list: a function or operator call such as COUNT(*) or UPPER(NAME).
public class FormulaColumn extends ColumnClause {
    public FormulaColumn(FunctionCall call) {
        super(call);
    }

    public FunctionCall getCall() {
        return (FunctionCall) getExpression();
    }
}
