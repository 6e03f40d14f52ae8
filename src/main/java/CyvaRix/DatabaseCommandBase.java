/*
 * Maps the database names a metadata command names onto one schema connection, and limits a parsed
 * query to one database. Both getDatabaseFor and applyDatabaseFilter use the same defaults: more
 * than one name skips the normal path, and no names means the session's current database, else
 * INFORMATION_SCHEMA. The settings' linkedSchema, when set, stands in for most databases. The
 * system names INFORMATION_SCHEMA and mysql keep their own schema and are never filtered.
 */
package CyvaRix;

/**
 * 
 *  DatabaseCommandBase
 * 
 *  Description:
 *       Base class for metadata commands that resolve
 *   database names.
 *  
 */
abstract class DatabaseCommandBase implements RequestHandler {

	protected final ProtocolListener session;

	protected ServerSession connection;

	protected final NameResolver resolver;

	protected static final OkResponse okResponse = new OkResponse(0, 0, 0, "");

	protected DatabaseCommandBase(ServerSession connection, ProtocolListener session) {
		this.connection = connection;
		this.session = session;
		// The connection field is assigned first because the resolver is built from it.
		this.resolver = new NameResolver(this.connection);
	}

	/**
	 * Get the database schema.
	 */
	protected DbConnection getDatabase(String dbname) throws Exception {

		DatabaseEntry database = this.connection.getCatalog().findDatabase(dbname);
		if (database != null) {
			return database.getSchema();
		}

		throw ErrorFactory.create(new ErrorMessage(Messages.format("Unknown database '{0}'.", new Object[] { dbname })));
	}

	/**
	 * Return database for the given database names.
	 */
	protected DbConnection getDatabaseFor(String[] dbnames) throws Exception {

		String dbname = null;
		// With several names there is no catalog lookup: a configured linked schema is returned as
		// is, otherwise the query is rejected.
		if (dbnames.length > 1) {
			// multiple db is not supported
			if (connection.getSettings().linkedSchema == null) {
				throw new UnsupportedQueryException(Messages.translate("The Query on multiple databases is not supported."));
			} else {
				return connection.getSettings().linkedSchema;
			}
		}

		// A fresh array replaces the empty one, so the caller's array is not changed; for example
		// {} with no current database resolves to INFORMATION_SCHEMA.
		if (dbnames.length == 0) {
			if (connection.hasCurrentDatabase()) {
				dbnames = new String[] { connection.getCurrentDatabase() };
			} else {
				dbnames = new String[] { "INFORMATION_SCHEMA" };
			}
		}

		dbname = dbnames[0];
		DatabaseEntry database = this.connection.getCatalog().findDatabase(dbname);
		// Unknown names fail here even when a linked schema is set, so the linked schema is only
		// used for databases the catalog knows.
		if (database == null) {
			throw ErrorFactory.create(new ErrorMessage(Messages.format("Unknown database '{0}'.", new Object[] { dbname })));
		}

		// System databases keep their own schema and skip the linked-schema override below; the
		// names are compared ignoring case, so "MySQL" also matches.
		if (StringUtil.equalsIgnoreCase("INFORMATION_SCHEMA", dbname) || StringUtil.equalsIgnoreCase("mysql", dbname)
				|| StringUtil.equalsIgnoreCase("CData", dbname)) {
			return database.getSchema();
		}

		if (connection.getSettings().linkedSchema != null) {
			return connection.getSettings().linkedSchema;
		}

		return database.getSchema();
	}

	/**
	 * Apply database filter.
	 */
	protected void applyDatabaseFilter(QueryRequest query, String[] dbnames) {

		// Several names, or a request with no parsed statement, leave the query unchanged.
		if (dbnames.length > 1) {
			return; // no filter for multiple databases
		}

		if (query.getStatement() == null) {
			return;
		}

		if (dbnames.length == 0) {
			if (connection.hasCurrentDatabase()) {
				dbnames = new String[] { connection.getCurrentDatabase() };
			} else {
				dbnames = new String[] { "INFORMATION_SCHEMA" };
			}
		}

		if (StringUtil.equalsIgnoreCase("INFORMATION_SCHEMA", dbnames[0])
				|| StringUtil.equalsIgnoreCase("mysql", dbnames[0])) {
			return; // not impact
		}

		DatabaseFilterVisitor visitor = null;
		// Without a linked schema the visitor gets mode 1 and no database name; with one it gets
		// mode 3 and the resolved name.
		if (connection.getSettings().linkedSchema == null) {
			visitor = new DatabaseFilterVisitor(null, 1);
		} else {
			visitor = new DatabaseFilterVisitor(null, 3);
			visitor.setDatabaseName(dbnames[0]);
		}
		visitor.traverse(query.getStatement(), null, Scope.of(query.getStatement()));
	}
}
