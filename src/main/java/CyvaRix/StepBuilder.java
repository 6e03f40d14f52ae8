package CyvaRix;

// Plans a step's statement on its connection and runs the plan. The settings are the connection's own, which
// its statements read themselves (Timeout ...).
public class StepBuilder {
    private final Connection2 connection;
    private ParamList arguments;

    public StepBuilder(Connection2 connection, DataStatementConfig settings) {
        this.connection = connection;
    }

    public StatementPlan build(StepParams params) throws Exception {
        arguments = params.arguments;
        if (params.procedure != null) {
            return new StatementPlan(connection, null, params.procedure, params.parameters);
        }
        return connection.getStatementExecutor().prepare(connection,
                QueryRequest.parse(params.statement, ParserContext.defaults()));
    }

    public ResultCursor run(StatementPlan plan, ParamList input, int mode) throws Exception {
        plan.setMode(mode);
        return plan.execute(input != null ? input : arguments);
    }
}
