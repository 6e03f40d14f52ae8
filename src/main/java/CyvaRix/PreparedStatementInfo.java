package CyvaRix;

// A statement a client prepared: its id, result columns and parameters, the MySQL types and values of its
// parameters (long data as byte[]), the database it runs in and the driver's prepared statement.
public class PreparedStatementInfo {
    public final long statementId;
    public final ColumnMetadata[] columns;
    public final ColumnMetadata[] parameters;
    public final int[] paramTypes;
    public Object[] paramValues;
    public final String database;
    public final StatementHandle query;

    public PreparedStatementInfo(long statementId, String database, StatementHandle query) {
        this.statementId = statementId;
        this.database = database;
        this.query = query;
        this.columns = query.getResultColumns() == null ? new ColumnMetadata[0] : query.getResultColumns();
        ParamValue[] params = query.getParameters() == null ? new ParamValue[0] : query.getParameters();
        this.parameters = new ColumnMetadata[params.length];
        for (int i = 0; i < params.length; i++) {
            ColumnMetadata p = new ColumnMetadata();
            p.name = params[i].getName() == null ? "?" : params[i].getName();
            p.dataType = java.sql.Types.VARCHAR;
            p.nullable = true;
            parameters[i] = p;
        }
        this.paramTypes = new int[params.length];
        this.paramValues = new Object[params.length];
    }
}
