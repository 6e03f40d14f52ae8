package CyvaRix;

// A connection of the driver as a remoting session uses it: metadata, prepared statements, queries, calls.
public interface DbConnection {
    void connect() throws Exception;

    void disconnect() throws Exception;

    TableRecord[] getTables(String catalogName, String schemaNamePattern, String tableTypes) throws Exception;

    TableRecord[] getViews(String catalogName, String schemaNamePattern, String tableTypes) throws Exception;

    ColumnMetadata[] getColumns(String catalogName, String schemaNamePattern, String tableNamePattern) throws Exception;

    ForeignKeyRecord[] getForeignKeys(String catalogName, String schemaNamePattern, String tableNamePattern) throws Exception;

    PrivilegeRecord[] getPrivileges(String primaryCatalog, String primarySchema) throws Exception;

    StatementHandle prepareStatement(QueryRequest queryRequest) throws Exception;

    ResultCursor executeStatement(StatementHandle handle, ParamList params) throws Exception;

    ResultCursor executeQuery(QueryRequest queryRequest, ParamList parameters, int maxRows) throws Exception;

    int executeUpdate(QueryRequest queryRequest, ParamList parameters) throws Exception;

    ResultCursor executeProcedure(String callString, ParamList parameters) throws Exception;

    QueryRequest bindParameters(QueryRequest query, ParamList params) throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;
}
