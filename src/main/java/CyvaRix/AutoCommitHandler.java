/*
 * Runs transaction commands for a driver connection. It reads the verb, looks up the connection's
 * current Transaction in its attribute registry, and treats "no transaction registered" as
 * autocommit on. Starting a transaction registers a new Transaction whose client session is
 * reopened under the transaction's id. COMMIT and ROLLBACK call the matching SAP BAPI on that
 * session, then close and unregister it, and at once begin a fresh transaction, so manual mode
 * lasts until SETAUTOCOMMIT true. Every exception raised during dispatch leaves through
 * ErrorFactory.wrap.
 */
package CyvaRix;

public class AutoCommitHandler
	extends SapConnectionProvider
	implements Operation
{
	@Override
	public String getLangMap()
	{
		
		return "";
	}

	@Override
	public void execute(FunctionArguments args)
		throws ConversionException
	{
		String command = args.getValue("Verb");
		Connection2 driverConnection = (Connection2)args.getObject("connection");
		SapConnectionSetup.applyConnectionParams(args.getParameters(), driverConnection); // for connect(args)

		// Lookup, registration and removal all use this same key, so one connection has at most
		// one registered transaction.
		String transactionKey = transactionKey(driverConnection);
		Transaction transaction = null;
		TransactionRegistry transactionRegistry = driverConnection.getAttributes();
		
		// A null registry leaves transaction null, so every command sees autocommit as enabled.
		if( transactionRegistry != null )
		{
			transaction = (Transaction)transactionRegistry.get(
				transactionKey);
		}
		
		try
		{
			// Autocommit is not stored anywhere; it is derived only from whether a transaction is
			// registered.
			boolean autoCommitEnabled = (transaction == null);

			if( StringUtil.equalsIgnoreCase(command, "GETAUTOCOMMIT" ))
			{
				// String concatenation turns the flag into "true" or "false".
				args.setOutput("autocommit", autoCommitEnabled +"");
				args.commitRow();
			}
			else if( StringUtil.equalsIgnoreCase(command, "SETAUTOCOMMIT" ))
			{
				boolean autoCommitValue = StringUtil.toBoolean(args.getValue("AutoCommit"), true);

				// Asking for the state already in effect does nothing; for example, SETAUTOCOMMIT
				// false while a transaction is registered changes nothing.
				if( autoCommitEnabled == autoCommitValue )
					;
				else if( autoCommitValue )
				{
					// Turning autocommit on commits the open work, then drops the transaction so
					// later lookups find none.
					commitTransaction(args, transaction, transactionRegistry,
						transactionKey);						
					endTransaction(transaction, transactionRegistry, transactionKey);
				}
				else
				{
					// Turning autocommit off registers a new transaction, so the next lookup finds
					// it and reports autocommit as false.
					transaction = new Transaction();
					beginTransaction(args, transaction, transactionRegistry,
						transactionKey);
				}
			}
			else if( StringUtil.equalsIgnoreCase(command, "BEGIN" ))
			{
				// BEGIN while a transaction is already registered neither nests nor restarts it.
				if( autoCommitEnabled )
				{
					transaction = new Transaction();
					beginTransaction(args, transaction, transactionRegistry,
						transactionKey);
				}
			}
			else if( StringUtil.equalsIgnoreCase(command, "COMMIT" ))
			{
				if( transaction != null )
				{
					commitTransaction(args, transaction, transactionRegistry,
						transactionKey);

					// Committing starts a new transaction at once, so the connection stays in
					// manual mode.
					transaction = new Transaction();
					beginTransaction(args, transaction, transactionRegistry,
						transactionKey);
				}
				else
				{
					// With autocommit on there is nothing to commit, so COMMIT is an error rather
					// than a no-op; the catch below wraps it.
					throw ErrorFactory.create(new ErrorMessage(
						"Transaction Commit failed. The transaction does not begin."));
				}
			}
			else if( StringUtil.equalsIgnoreCase(command, "ROLLBACK" ))
			{
				if( transaction != null )
				{
					rollbackTransaction(args, transaction, transactionRegistry,
						transactionKey);

					transaction = new Transaction();
					beginTransaction(args, transaction, transactionRegistry,
						transactionKey);
				}
				else
				{
					throw ErrorFactory.create(new ErrorMessage(
						"Transaction RollBack failed. The transaction does not begin."));
				}
			}
			else
			{
				// Unknown verbs are only logged, at level 3; with no logger they pass without any
				// effect.
				Logger2 logWriter = driverConnection.getLogger(); 
				if (logWriter != null)
					logWriter.log(3,
						MessageKeys.OPERATION_NOT_IMPLEMENTED,
						ErrorFactory.format(
							"The operation '{0}' is not implemented", command));
			}
		}
		catch( Exception exception )
		{
			throw ErrorFactory.wrap(exception);
		}
	}

	private void beginTransaction(
		FunctionArguments args,
		Transaction transaction,
		TransactionRegistry transactionRegistry,
		String transactionKey)
		throws Exception
	{
		// The id must be in the parameters before connect(args), so that the client returned is
		// tied to this transaction.
		setTransactionId(args, transaction.getId());
		
		StreamQuery client = connect(args);
		// the transaction's SAP session must not depend on the thread that calls (cursors run on their own):
		// the client is reopened in a JCo scope of the transaction's id, which all threads share
		client.disconnect();
		client.setDestination(transaction.getId());
		client.connect();
		transaction.setConnection(client);
		// Registering comes last, so if reconnecting fails nothing is registered and autocommit
		// still reads true.
		transactionRegistry.put(transactionKey, transaction);
	}

	private void commitTransaction(
		FunctionArguments args,
		Transaction transaction,
		TransactionRegistry transactionRegistry,
		String transactionKey)
		throws Exception
	{
		setTransactionId(args, transaction.getId());
		StreamQuery sapConnection = connect(args);
		
		sapConnection.setFunctionName("BAPI_TRANSACTION_COMMIT");
		sapConnection.fetchMetadata();
		
		// With WAIT set to "X", BAPI_TRANSACTION_COMMIT waits for the update to finish before it
		// returns.
		setParameterValue(sapConnection, "WAIT", "X");
		sapConnection.executeFunction();
		
		// The transaction is closed and unregistered only after the commit call returns; if the
		// call throws, it stays registered.
		endTransaction(transaction, transactionRegistry, transactionKey);
	}

	private void rollbackTransaction(
		FunctionArguments args,
		Transaction transaction,
		TransactionRegistry transactionRegistry,
		String transactionKey)
		throws Exception
	{
		setTransactionId(args, transaction.getId());
		StreamQuery sapConnection = connect(args);

		sapConnection.setFunctionName("BAPI_TRANSACTION_ROLLBACK");		
		sapConnection.fetchMetadata();
		sapConnection.executeFunction();
		
		// As with commit, a failing rollback call leaves the transaction registered.
		endTransaction(transaction, transactionRegistry, transactionKey);
	}
	
	private void endTransaction(
		Transaction transaction,
		TransactionRegistry transactionRegistry,
		String transactionKey)
		throws Exception
	{
		// Both null checks let this run safely when the transaction or the registry is missing.
		if( transaction != null )
			transaction.close();
		if( transactionRegistry != null )
			transactionRegistry.remove(transactionKey);
	}
	
	private void setTransactionId(
		FunctionArguments args,
		String transactionId)
		throws ConversionException
	{
		args.getParameters().set("transaction_id", transactionId); // connect(args) names a new client's SAP session with it
	}
}
