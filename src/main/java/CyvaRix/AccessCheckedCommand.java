/*
 * Handles one command packet from a session: it logs the command, parses its query, finds the
 * vendor database for the query's table and checks the logged-in user's permission on that table.
 * A denied user gets an access-denied error packet, and the query is never validated or prepared
 * on a remote connection. An allowed query is validated when it names a database, prepared on the
 * connection for the analyzer's database name, and planned in the shared statement cache. The
 * reply carries the plan's statement id, columns and parameters.
 */
package CyvaRix;

/** Executes a query after enforcing access rights for its referenced table. */
final class AccessCheckedCommand extends DatabaseCommandBase {

	/**
	 * Cache that turns a prepared statement into a plan, keyed by this connection's id and the
	 * vendor name.
	 */
	private final StatementCache statements;

	public AccessCheckedCommand(
			ServerSession connection,
			ProtocolListener session,
            StatementCache statements) {
		super(connection, session);
		this.statements = statements;
	}

	@Override
    public Response handle(Command pkt) throws Exception {
		// The log line is the command's name followed by the raw query text, for example the
		// opcode's name, a space and then the SQL.
		this.session.log(
				2,
				connection.getContext(),
                Command.commandName(pkt.getOpcode()) + " " + pkt.getQuery());

		final QueryRequest request = QueryRequest.parse(pkt.getQuery(), ParserContext.defaults());
		// The key pairs the table name with the database named in the query, which may be null
		// when the query names none.
		final TableKey tableKey = TableKey.of(request.getTableName(), request.getDatabase());
        // The vendor name is used twice: to look up the database entry and as part of the
        // statement plan's key.
        final String vendor = resolver.resolve(tableKey).getName();
		final DatabaseEntry dbm =
				connection.getServer().databases.get(vendor);
		// Permissions are built from the server's full database map together with the entry for
		// this vendor.
		final PermissionSet ap =
				PermissionSet.of(connection.getServer().databases, dbm);
		final String user = connection.getLogin().user.getName();
		final String receiver = tableKey.getTableName();

		// Only the user name and the bare table name are checked, so the same table name in two
		// databases gets the same answer for this user.
		if (!ap.isAllowed(user, receiver)) {
			// The message nests two formats, giving "Access denied for user 'name'@'host'. The
			// user name does not have the permission for table".
			String em =
					Messages.format(
							"Access denied for user '{0}'@'{1}'. {2}",
							new Object[]{
							connection.getLogin().user.getName(),
							connection.getLogin().user.getHost(),
							Messages.format(
									"The user {0} does not have the permission for {1}",
									new Object[]{
									connection.getLogin().user.getName(),
                                    request.getTableName()})});
			this.session.log(
					0,
					connection.getContext(),
					em);
			// The denial is returned as an error packet rather than thrown, so the client gets a
			// normal error reply.
			final SqlError info = SqlError.ACCESS_DENIED.withMessage(em);
			return new ErrorPacket(connection, info);
		}

		final int connId = connection.getConnectionId();

		// validate query
		if (request.getDatabase() != null) {
			// Validation runs only when the query names a database explicitly.
			new TableValidator(connection.getContext()).validate(request);
		}

		// resolve the target database and plan the statement
		final QueryAnalyzer analyzer = new QueryAnalyzer(request);
		final DbConnection remoteConnection = getDatabaseFor(analyzer.getDatabaseName());
		// The database filter is applied to the request before it is prepared, so the prepared
		// statement sees the filtered request.
		applyDatabaseFilter(request, analyzer.getDatabaseName());
		final StatementHandle sqlQuery = remoteConnection.prepareStatement(request);
		// Plans are keyed by connection id and vendor, so each connection keeps its own statement
		// ids.
		final PreparedStatementInfo plan = this.statements.plan(connId, vendor, sqlQuery);

		// The plan's statement id is narrowed to int for the column metadata list.
		return new RowsResult(
				connection,
				new ColumnMetaList((int) plan.statementId, plan.columns, plan.parameters));
	}
}
