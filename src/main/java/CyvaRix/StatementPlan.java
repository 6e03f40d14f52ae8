package CyvaRix;

// A statement ready to run on its connection: SQL text through the engine with the values for its ? markers,
// or a procedure called by name with named values (EXEC name @p = 'v', ...). In mode 2 (schema only) the
// cursor it gives has the result's columns and no rows.
public class StatementPlan {
    public static final int SCHEMA_ONLY = 2;

    private final Connection2 connection;
    private final String sql;
    private final String procedure;
    private final StatementDefinition definition;
    private int mode;

    public StatementPlan(Connection2 connection, String sql, String procedure, ParameterInfo parameters) {
        this.connection = connection;
        this.sql = sql;
        this.procedure = procedure;
        this.definition = new StatementDefinition(parameters);
    }

    public StatementDefinition getDefinition() {
        return definition;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // Runs without values: every ? marker is null (a marker takes a character, so the text's length is enough).
    public ResultCursor open() throws Exception {
        return procedure != null ? execute(new ParamList()) : cursor(connection.executeQuery(sql, new Object[sql.length()]));
    }

    public ResultCursor execute(ParamList params) throws Exception {
        if (procedure != null) {
            return cursor(connection.executeQuery(callText(params), null));
        }
        return cursor(connection.executeQuery(sql, params == null ? null : params.values()));
    }

    private ResultCursor cursor(ResultSource source) throws Exception {
        return ResultCursor.read(source, mode == SCHEMA_ONLY);
    }

    // EXEC name @p = 'v', ...: a value is named by its own name, else by the procedure parameter it binds to;
    // null values are left out.
    private String callText(ParamList params) {
        StringBuilder text = new StringBuilder("EXEC ").append(procedure);
        String separator = " ";
        for (int i = 0; params != null && i < params.size(); i++) {
            ParamValue value = params.get(i);
            String name = value.getName();
            if (StringUtil.isEmpty(name) && value.getBindAttributes() != null) {
                name = value.getBindAttributes().getName();
            }
            if (StringUtil.isEmpty(name)) {
                throw ErrorFactory.create(new ErrorMessage("The value " + (i + 1) + " of the call of " + procedure
                        + " has no parameter name."));
            }
            if (value.getValue() != null) {
                text.append(separator).append('@').append(name.startsWith("@") ? name.substring(1) : name)
                        .append(" = '").append(String.valueOf(value.getValue()).replace("'", "''")).append('\'');
                separator = ", ";
            }
        }
        return text.toString();
    }
}
