package CyvaRix;

// A step that runs one statement on a connection (QueryStepTask plans and runs it): the connection is its
// source, the statement text its target, and the values for the statement's ? markers its input.
public abstract class QueryStep {
    protected Connection2 source;
    protected String target;
    protected ParamList input;
    protected StatementPlan plan;
    protected ParamList arguments;
    protected int mode;

    // The statement settings of the source connection (timeout, pass-through ...).
    public DataStatementConfig getSettings() throws ConversionException {
        return DataStatementConfig.builderFrom(source).build();
    }

    public ParamList getArguments() {
        return arguments;
    }

    // StatementPlan.SCHEMA_ONLY gives the result's columns without rows.
    public int getMode() {
        return mode;
    }

    public abstract ResultCursor execute() throws Exception;
}
