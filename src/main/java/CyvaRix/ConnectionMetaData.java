/*
 * Adapts a Connection2 to MetaDataBase. Catalog queries are forwarded to the connection. Statement
 * work goes through the connection's DirectStatementExecutor, which turns a QueryRequest into a
 * StatementPlan that runs with parameters and yields a ResultCursor. prepareStatement plans once
 * and stores the plan, its result columns and its positional parameters in a StatementHandle,
 * which executeStatement runs later. executeQuery, executeUpdate and executeProcedure plan and run
 * in a single call.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.List;

class ConnectionMetaData
	extends MetaDataBase
{
	private Connection2 connection;

	public ConnectionMetaData(
		Connection2 connection,
		String driver,
		String connectionString)
	{
		super(driver, connectionString);
		this.connection = connection;
	}

	@Override
	public void connect()
		throws Exception
	{
		// Connects only when not already connected, so repeated calls add no new connection.
		if( !connection.isConnected() )
			connection.connect();
	}

	@Override
	public void disconnect()
		throws Exception
	{
		connection.disconnect();
	}

	@Override
	public TableRecord[] getTables(
		String catalogName,
		String schemaNamePattern,
		String tableTypes)
		throws Exception
	{
		MetadataOptions options = new MetadataOptions();
		// Schema expansion is on when the option is not set.
		options.expandCatalogSchemas = connection.getOption(DriverOption.ExpandCatalogSchemas, true);
		options.detailed = true;

		ObjectTypes objectType = connection.getObjectTypes();
		// Tables and views differ only in the type list taken from ObjectTypes and passed here.
		return connection.getTables(
			catalogName,
			schemaNamePattern,
			tableTypes,
			objectType.tableTypes(),
			options);
	}

	@Override
	public TableRecord[] getViews(
		String catalogName,
		String schemaNamePattern,
		String tableTypes)
		throws Exception
	{
		MetadataOptions options = new MetadataOptions();
		options.expandCatalogSchemas = connection.getOption(DriverOption.ExpandCatalogSchemas, true);
		options.detailed = true;

		ObjectTypes objectType = connection.getObjectTypes();
		return connection.getTables(
			catalogName,
			schemaNamePattern,
			tableTypes,
			objectType.viewTypes(),
			options);
	}

	@Override
	public ColumnMetadata[] getColumns(
		String catalogName,
		String schemaNamePattern,
		String tableNamePattern)
		throws Exception
	{
		return connection.getColumns(catalogName, schemaNamePattern, tableNamePattern);
	}

	@Override
	public ForeignKeyRecord[] getForeignKeys(
		String catalogName,
		String schemaNamePattern,
		String tableNamePattern)
		throws Exception
	{
		return connection.getForeignKeys(catalogName, schemaNamePattern, tableNamePattern);
	}

	@Override
	public PrivilegeRecord[] getPrivileges(
		String primaryCatalog,
		String primarySchema)
		throws Exception
	{
		return connection.getPrivileges(primaryCatalog, primarySchema, null,
			false).getRecords();
	}

	@Override
	public StatementHandle prepareStatement(QueryRequest queryRequest)
		throws Exception
	{
		DirectStatementExecutor executor = connection.getStatementExecutor();

		StatementPlan plan =
			executor.prepare(connection, queryRequest);

		// The flag is true for every query kind except OTHER.
		StatementHandle handle =
			new StatementHandle(queryRequest.getKind() != QueryKind.OTHER); // EXEC/CALL give rows too
		handle.setPlan(plan);
		// Opens the plan once in schema-only mode just to read its column metadata.
		handle.setResultColumns(fetchResultColumns(plan));
		// a statement's parameters are its ? markers, an EXEC/CALL's too (the plan runs its text with their values)
		handle.setParameters(java.util.stream.IntStream.rangeClosed(1, queryRequest.getParameterCount())
				.mapToObj(i -> new ParamValue(String.valueOf(i), null)).toArray(ParamValue[]::new));

		return handle;
	}

	@Override
	public ResultCursor executeStatement(
		StatementHandle handle, ParamList params)
		throws Exception
	{
		StatementPlan plan = (StatementPlan)handle.getPlan();
		// Runs the plan that prepareStatement stored, so the handle must come from that method.
		return plan.execute(params);
	}

	@Override
	public ResultCursor executeQuery(
		QueryRequest queryRequest, ParamList parameters, int maxRows)
		throws Exception
	{
		DirectStatementExecutor statementBuilder = connection.getStatementExecutor();

		// The plan is built and run in one step and not kept. Extra rows are dropped only after
		// the full result arrives; for example, maxRows 10 with 25 rows removes entries 10 to 24.
		ResultCursor cursor = statementBuilder.prepare(connection, queryRequest).execute(parameters);
		// no more than maxRows rows (0: all)
		if( maxRows > 0 && cursor.getRows().size() > maxRows )
			cursor.getRows().subList(maxRows, cursor.getRows().size()).clear();
		return cursor;
	}

	/**
	 * Executes the update and closes the cursor that is returned
	 * from the executor.
	 */
	@Override
	public int executeUpdate(
		QueryRequest queryRequest, ParamList parameters)
		throws Exception
	{
		DirectStatementExecutor statementBuilder = connection.getStatementExecutor();

		ResultCursor cursor = statementBuilder.prepare(connection, queryRequest).execute(parameters);

		try
		{
			// Only the update count is returned; finally closes the cursor even if getUpdateCount
			// throws.
			return cursor.getUpdateCount();
		}
		finally
		{
			cursor.close();
		}
	}

	@Override
	public ResultCursor executeProcedure(
		String callString, ParamList parameters)
		throws Exception
	{
		DirectStatementExecutor executor = connection.getStatementExecutor();

		StatementPlan stmtPlan = executor.prepareCall(connection, 
			DirectStatementExecutor.STORED_PROCEDURE, callString);

		ParameterInfo paramInfo = null;

		// Parameters that already carry bind attributes are left unchanged.
		if( parameters != null && parameters.size() > 0 )
		{
			for( int i = 0; i < parameters.size(); i++ )
			{
				ParamValue pv = parameters.get(i);

				// Parameters without bind attributes take them from the
				// procedure's parameter metadata.
				if( pv.getBindAttributes() == null )
				{
					// Procedure parameter metadata is loaded at most once per call, and only when
					// some parameter lacks attributes.
					if( paramInfo == null )
					{						
						paramInfo = new ParameterInfo(connection.getProcedureParameters(null, null, callString));
					}

					// Matching is by position: the i-th value gets the attributes of the
					// procedure's i-th parameter.
					ParamInfo bindAttrs = paramInfo.getParameterAttributes(i);

					pv.setBindAttributes(bindAttrs);
				}
			}
		}
		
		return stmtPlan.execute(parameters);
	}

	/*
	 * Returns the query unchanged.
	 */
	@Override
	public QueryRequest bindParameters(QueryRequest query, ParamList params)
		throws Exception
	{
		return query;
	}

	// SET autocommit: the connection's own, through the TRANSACTION operation
	@Override
	public void setAutoCommit(boolean autoCommit)
		throws Exception
	{
		connection.setAutoCommit(autoCommit);
	}

	/**
	 * Opens the plan schema-only to read its result columns, then resets the
	 * mode and closes the cursor.
	 */
	private static ColumnMetadata[] fetchResultColumns(
		StatementPlan stmtPlan)
		throws Exception
	{
		ResultCursor cursor = null;

		try
		{
			stmtPlan.setMode(StatementPlan.SCHEMA_ONLY);
			cursor = stmtPlan.open();
			return ColumnReader.readColumns(cursor.getMetaData());
		}
		finally
		{
			// The mode is reset in finally, so the plan runs normally later even if open or
			// readColumns fails.
			stmtPlan.setMode(0);

			if( cursor != null )
			{
				cursor.close();
			}
		}
	}

	private static ParamValue[] fetchParameterNames(
		StatementPlan stmtPlan)
		throws Exception
	{
		// A plan with no parameter table yields an empty array.
		if( stmtPlan.getDefinition().getParameterTable() == null )
		{
			return new ParamValue[0];
		}

		List<ParamValue> paramlist = new ArrayList<ParamValue>();

		ParamInfo[] cols = stmtPlan.getDefinition().getParameterTable().getColumns();
		for( ParamInfo c : cols )
		{
			// Only columns flagged as parameters become entries, named after the column and with
			// no value.
			if( c.isParameter() )
			{
				ParamValue pv = new ParamValue(c.getName(), null);
				paramlist.add(pv);
			}
		}
		return paramlist.toArray(new ParamValue[0]);
	}
}
