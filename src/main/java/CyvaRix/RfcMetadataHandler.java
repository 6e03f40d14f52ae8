package CyvaRix;

import java.util.Vector;

/**
 * Fetches the metadata of one named RFC function and emits it as output: request parameters, then
 * response parameters, then one committed row for each column of each table. The connection is
 * closed in the finally block unless it carries a transaction. Column rows are marked as request
 * or response columns by whether their table matched a request parameter of Table or Structure
 * type.
 */
public class RfcMetadataHandler extends SapConnectionProvider implements Operation {

	@Override
	public String getLangMap() {
		return "";
	}

	@Override
	public void execute(FunctionArguments args) throws ConversionException {
		// Names of request parameters whose type name is Table or Structure, used later to label
		// column rows.
		final Vector<String> requestTables = new Vector<>();
		try {
			connect(args);
			client.setFunctionName(args.getValue("Function"));
			client.fetchMetadata();
		} catch (ConversionException ce) {
			if (errored && !StringUtil.isEmpty(args.getValue("RFCUrl"))) {
				throw ExceptionWrapper.create("ERROR: {0}. Message: {1}", errorCode, errorMessage);
			}
			throw ce;
		} finally {
			// The client is disconnected on success and on failure alike, but a connection with a
			// transaction stays open.
			if (!hasTransaction(connection)) {
				client.disconnect();
			}
		}

		// Nothing is emitted when "usesapclient" is true; a missing value counts as false.
		if (!StringUtil.toBoolean(args.getValue("usesapclient"), false)) {
			final Vector reqParams = client.getRequestParams();
			for (int i = 0; i < reqParams.size(); i++) {
				final FunctionField f = (FunctionField) reqParams.get(i);
				final String name = f.getName();
				// The parameter loops set output fields and register each name with a null value;
				// only the column loop below calls commitRow.
				args.setOutput("ParamType", "REQUEST");
				args.setOutput("ParamName", name);
				args.setOutput("ParamDataType", "" + f.getType());
				args.setOutput("ColLength", "" + f.getLength());
				args.setOutput("IsOptional", StringUtil.booleanToString(f.isOptional()));
				final String pType = getTypeName(f.getType());
				if (pType.equals("Table") || pType.equals("Structure")) {
					requestTables.add(name);
				}
				args.addParameter(name, (String) null);
			}
			final Vector respParams = client.getResponseParams();
			for (int i = 0; i < respParams.size(); i++) {
				final FunctionField f = (FunctionField) respParams.get(i);
				final String name = f.getName();
				args.setOutput("ParamType", "RESPONSE");
				args.setOutput("ParamName", name);
				args.setOutput("ParamDataType", "" + f.getType());
				args.setOutput("ColLength", "" + f.getLength());
				args.addParameter(name, (String) null);
			}

			// getTableName and getColumns take no index, so selectTable(i) must run first.
			for (int i = 0; i < client.getTableCount(); i++) {
				client.selectTable(i);
				final String tableName = client.getTableName();
				final Vector cols = client.getColumns();
				final FixedWidthTable table = client.getTable(i);
				for (int i1 = 0; i1 < cols.size(); i1++) {
					final ColumnDescriptor col = (ColumnDescriptor) cols.get(i1);
					final String name = col.getName();
					final int type = col.getType();
					final int size = col.getLength();
					args.setOutput("TableName", tableName);
					// A request parameter "ITEMS" of type Table makes every column of table
					// "ITEMS" a REQUESTCOLUMN; all other tables give RESPONSECOLUMN.
					args.setOutput("ParamType", requestTables.contains(tableName) ? "REQUESTCOLUMN" : "RESPONSECOLUMN");
					args.setOutput("ParamName", name);
					args.setOutput("ParamDataType", "" + type);
					args.setOutput("ColType", getTypeName(type));
					args.setOutput("ColLength", "" + size);
					// Optionality comes from the table, so every column of one table gets the same
					// value.
					args.setOutput("IsOptional", StringUtil.booleanToString(table.isOptional()));
					args.commitRow();                    //close record
				}
			}
		}
	}

	public StreamQuery getClient() {
		return client;
	}
}
