package CyvaRix;

// Makes statement plans of a connection: SQL text run by the engine, or a procedure called by name.
public class DirectStatementExecutor {
    // The command type of a call text that is a procedure's name (as ADO.NET's CommandType numbers it).
    public static final int STORED_PROCEDURE = 4;

    public StatementPlan prepare(Connection2 connection, QueryRequest request) throws Exception {
        ParameterInfo parameters = !request.isProcedure() ? null : new ParameterInfo(connection.getProcedureParameters(
                null, null, request.getCallStatement().getTarget().getTableName()));
        return new StatementPlan(connection, request.getSql(), null, parameters);
    }

    // The call text is the procedure's name (STORED_PROCEDURE) or an EXEC/CALL statement.
    public StatementPlan prepareCall(Connection2 connection, int commandType, String call) throws Exception {
        if (commandType != STORED_PROCEDURE) {
            return prepare(connection, QueryRequest.parse(call, ParserContext.defaults()));
        }
        return new StatementPlan(connection, null, call,
                new ParameterInfo(connection.getProcedureParameters(null, null, call)));
    }
}
