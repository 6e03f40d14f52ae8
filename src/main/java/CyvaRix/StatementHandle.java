package CyvaRix;

// A prepared statement of a remoting session: whether it gives rows, its plan, its result columns and
// its parameters.
public class StatementHandle {
    private final boolean query;
    private Object plan;
    private ColumnMetadata[] resultColumns;
    private ParamValue[] parameters;

    public StatementHandle(boolean query) {
        this.query = query;
    }

    public boolean isQuery() {
        return query;
    }

    public Object getPlan() {
        return plan;
    }

    public void setPlan(Object plan) {
        this.plan = plan;
    }

    public ColumnMetadata[] getResultColumns() {
        return resultColumns;
    }

    public void setResultColumns(ColumnMetadata[] resultColumns) {
        this.resultColumns = resultColumns;
    }

    public ParamValue[] getParameters() {
        return parameters;
    }

    public void setParameters(ParamValue[] parameters) {
        this.parameters = parameters;
    }
}
