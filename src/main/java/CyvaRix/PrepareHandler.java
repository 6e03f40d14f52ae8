package CyvaRix;

// COM_QUERY: a session statement is answered by the server; any other statement is parsed and run by the
// driver in the database it names (else the current one), its rows sent as a text result set.
final class PrepareHandler extends DatabaseCommandBase {

    public PrepareHandler(ServerSession context, ProtocolListener session) {
        super(context, session);
    }

    @Override
    public Response handle(Command command) throws Exception {
        String sql = command.getQuery();
        session.log(2, connection.getName(), Command.commandName(command.getOpcode()) + " " + sql);
        Response sessionReply = SessionQueries.answer(connection, session, sql);
        if (sessionReply != null) {
            return sessionReply;
        }
        QueryRequest request = QueryRequest.parse(sql, ParserContext.defaults());
        String[] databases = new QueryAnalyzer(request).getDatabaseName();
        DbConnection database = getDatabaseFor(databases);
        applyDatabaseFilter(request, databases);
        ResultCursor cursor = database.executeQuery(request, new ParamList(), 0);
        if (cursor.getColumnCount() == 0) {
            return new UpdateResult(connection, new OkResponse(cursor.getUpdateCount(), 0, 0, ""), false);
        }
        OpenCursor rows = new OpenCursor(request.getTableName(), ColumnReader.readColumns(cursor.getMetaData()), cursor);
        return new SapBulkWriteTask(session, connection, rows, false);
    }
}
