package CyvaRix;

public class AutoCommitHandler
	extends SapConnectionProvider
	implements CommandHandler
{
	@Override
	public String getDescription()
	{
		
		return "";
	}

	@Override
	public void execute(FunctionArguments args)
		throws ConversionException
	{
		String command = args.getParameter("Verb");
		Connection2 driverConnection = (Connection2)args.getObject("connection");

		String transactionKey = transactionKey(driverConnection);
		Transaction transaction = null;
		TransactionRegistry transactionRegistry = driverConnection.getTransactionRegistry();
		
		if( transactionRegistry != null )
		{
			transaction = (Transaction)transactionRegistry.get(
				transactionKey);
		}
		
		try
		{
			boolean autoCommitEnabled = (transaction == null);

			if( StringUtil.equalsIgnoreCase(command, "GETAUTOCOMMIT" ))
			{
				args.setOutput("autocommit", autoCommitEnabled +"");
				args.flush();
			}
			else if( StringUtil.equalsIgnoreCase(command, "SETAUTOCOMMIT" ))
			{
				boolean autoCommitValue = StringUtil.parseBoolean(args.getParameter("AutoCommit"), true);

				if( autoCommitEnabled == autoCommitValue )
					;
				else if( autoCommitValue )
				{
					commitTransaction(args, transaction, transactionRegistry,
						transactionKey);						
					endTransaction(transaction, transactionRegistry, transactionKey);
				}
				else
				{
					transaction = new Transaction();
					beginTransaction(args, transaction, transactionRegistry,
						transactionKey);
				}
			}
			else if( StringUtil.equalsIgnoreCase(command, "BEGIN" ))
			{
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

					transaction = new Transaction();
					beginTransaction(args, transaction, transactionRegistry,
						transactionKey);
				}
				else
				{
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
				Logger2 logWriter = driverConnection.getLogger(); 
				if (logWriter != null)
					logWriter.log(3,
						MessageKeys.OPERATION_NOT_IMPLEMENTED,
						StringUtil.format(
							"The operation '{0}' is not implemented", command));
			}
		}
		catch( Exception exception )
		{
			throw ErrorFactory.create(exception);
		}
	}

	private void beginTransaction(
		FunctionArguments args,
		Transaction transaction,
		TransactionRegistry transactionRegistry,
		String transactionKey)
		throws Exception
	{
		setTransactionId(args, transaction.getId());
		
		transaction.setConnection(connect(args));		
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
		SoapConnection sapConnection = connect(args);
		
		sapConnection.appendText("BAPI_TRANSACTION_COMMIT");
		sapConnection.fetchMetadata();
		
		setImportParameter(sapConnection, "WAIT", "X");
		sapConnection.executeFunction();
		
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
		SoapConnection sapConnection = connect(args);

		sapConnection.appendText("BAPI_TRANSACTION_ROLLBACK");		
		sapConnection.fetchMetadata();
		sapConnection.executeFunction();
		
		endTransaction(transaction, transactionRegistry, transactionKey);
	}
	
	private void endTransaction(
		Transaction transaction,
		TransactionRegistry transactionRegistry,
		String transactionKey)
		throws Exception
	{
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
		ServerConnection serverConnection = (ServerConnection)args.getContext();
		serverConnection.getSession().setAttribute("transaction_id", transactionId);		
	}
}
