/*
 * Reads rows of one remote table through a table-reading RFC function and writes them to the
 * operation's output. execute reuses the client cached on the connection context or connects,
 * names the function and fetches its metadata. configureQuery then fills the FIELDS and OPTIONS
 * tables and the scalar parameters before the call runs. During the call, the client reports
 * returned data through onNamedData, which records each field's name, offset and length and
 * buffers each data row as a string. Afterwards, execute rethrows the first conversion error seen
 * in a callback; otherwise it emits every buffered row, cut into columns by delimiter or by field
 * offsets.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SapTableReader2 extends SapConnectionProvider implements Operation {
	/**
	 * Holds the first ConversionException raised inside onNamedData. Once it is set, later
	 * callbacks are ignored, and execute throws it after the connection cleanup.
	 */
	private ConversionException pendingError = null;
	/**
	 * Maps each lower-cased field name to its column index; initColumns fills it and execute hands
	 * it to the output as the column map.
	 */
	private HashMap fieldIndexMap = new HashMap();
	private Vector<String> fieldNames = new Vector<String>();
	/**
	 * fieldNames, fieldOffsets and fieldLengths get one entry per field from the FIELDS callbacks
	 * and are read together by index.
	 */
	private Vector<Integer> fieldOffsets = new Vector<Integer>();
	private Vector<Integer> fieldLengths = new Vector<Integer>();
	/**
	 * Array copies of the field lists, built on the first emitted row; columnNames stays null
	 * until then.
	 */
	private String[] columnNames = null;
	private int[] columnOffsets;
	private int[] columnLengths = null;
	/**
	 * Raw row strings buffered in arrival order during the call and emitted only after the call
	 * returns.
	 */
	private ArrayList<String> outputTables = new ArrayList<String>();
	private boolean delimited = false;
	private boolean useEtData = false;
	private String delimiter = null;
	/**
	 * True when fields must be cut by byte position: the client's NonUnicodeMode config is on,
	 * which is the default, and the remote system is not Unicode.
	 */
	private boolean nonUnicodeMode = false;

	private FunctionArguments context;

	@Override
	public String getLangMap() {
		return "";
	}

	@Override
	public void execute(FunctionArguments context) throws ConversionException {
		RequestUtil.requireValue(context, "Table");

		// The connection context caches a client under "sapclient". When one is cached, its
		// columns and parameter lists are cleared and it is reconnected only if needed; otherwise
		// connect opens a new client.
		ConnectionContext conContext = (ConnectionContext) ((Connection2) context.getObject("connection")).getContext();
		SapClient conData = (SapClient) conContext.get("sapclient");

		this.context = context;
		this.connection = (Connection2) context.getObject("connection");

		try {
			if (conData != null) {
				applyConnectionProperties(context);
				this.client = conData.client;
				this.client.setHandler(this);
				this.client.getColumns().clear();
				this.client.getRequestParams().clear();
				this.client.getResponseParams().clear();

				if (!this.client.isConnected()) {
					this.client.connect();
				}
			} else {
				connect(context);
			}

			if (StringUtil.toBoolean(this.client.processConfig("NonUnicodeMode"), true) && this.client.getSystemInfo().getCharsetType() != SystemInfo.UNICODE) {
				this.nonUnicodeMode = true;
			}

			String rfcFunction = context.getValue("ReadTableFunction");
			// An empty ReadTableFunction falls back to RFC_READ_TABLE.
			rfcFunction = StringUtil.defaultIfEmpty(rfcFunction, "RFC_READ_TABLE");
			this.client.setFunctionName(rfcFunction);
			// errored is cleared after each step, so a true value in the catch block comes from
			// the step that was running when it failed.
			errored = false;

			this.client.fetchMetadata();
			errored = false;

			// configureQuery walks the client's tables and sets useEtData and the delimiter, which
			// the USE_ET_DATA_4_RETURN step below and buildRow rely on.
			configureQuery(conContext);

			// A missing RowCount or RowIndex is sent as null for ROWCOUNT or ROWSKIPS.
			String rowCount = context.getValue("RowCount");
			String rowSkip = context.getValue("RowIndex");
			if (!StringUtil.isEmpty(rowCount)) {
				setParameterValue(this.client, "ROWCOUNT", rowCount);
			} else {
				setParameterValue(this.client, "ROWCOUNT", null);
			}
			if (!StringUtil.isEmpty(rowSkip)) {
				setParameterValue(this.client, "ROWSKIPS", rowSkip);
			} else {
				setParameterValue(this.client, "ROWSKIPS", null);
			}

			//Setting the FETCHSIZE
			int fetchSize = StringUtil.toInt(rowCount, 50000);
			// FETCHSIZE follows RowCount but falls back to 50000 when it is not positive: "200"
			// gives 200, while "0" or "-5" gives 50000.
			if (fetchSize <= 0) {
				fetchSize = 50000;
			}

			setParameterValueChecked(this.client, "FETCHSIZE", StringUtil.intToString(fetchSize), false);

			if (StringUtil.toBoolean(context.getValue("SupportOrderBy"), false)) {
				setEncodedParameterValue(this.client, "ORDER_BY", context.getValue("OrderBy"), super.charset);
			}

			if (useEtData) {
				setParameterValue(this.client, "USE_ET_DATA_4_RETURN", "X");
			}

			errored = false;
			// IncludeColumnStr is switched on for the call so row callbacks can read ColumnStr[0];
			// the finally block switches it off again.
			this.client.processConfig("IncludeColumnStr=True");
			this.client.processConfig("IncludeTableRowData=False");
			this.client.executeFunction();
			errored = false;
		} catch (Exception ex) {
			// The stored errorCode and errorMessage are reported only when a step that set errored
			// failed and RFCUrl is set. Otherwise the exception text is used, with advice appended
			// when it mentions DATA_BUFFER_EXCEEDED.
			if ((errored) && (!StringUtil.isEmpty(context.getValue("RFCUrl")))) {
				throw ExceptionWrapper.create("ERROR: {0}. Message: {1}", errorCode, errorMessage);
			} else {
				String errMesg = StringUtil.describeError(ex);

				// Details and the stack trace are logged only at log level 5 or higher.
				if ((logger != null) && (logLevel >= 5)) {
					logger.log(5, MessageKeys.RFC_CALL, "Encountered an error during CallFunction: " + errMesg);
					logger.log(5, MessageKeys.RFC_CALL, StringUtil.stackTrace(ex));
				}

				if (StringUtil.contains(errMesg, "DATA_BUFFER_EXCEEDED", true)) {
					errMesg = errMesg + " You may only select limited columns at a time to avoid exceeding the SAP row buffer. Please select fewer columns and try again.";
				}

				throw ErrorFactory.create(new ErrorMessage(errMesg));
			}
		} finally {
			if (this.client != null) {
				this.client.processConfig("IncludeColumnStr=False");

				// The client is disconnected after the call unless the connection is in a
				// transaction, in which case a cached client stays open.
				if (!hasTransaction(this.connection)) {
					this.client.disconnect();
				}
			}
		}

		// Callback errors surface only here, after cleanup, so no rows are emitted when any
		// callback failed.
		if (pendingError != null) {
			throw pendingError;
		}

		// Rows are emitted only if some were buffered, and the output is switched to indexed mode
		// with the field-name map first.
		if (outputTables.size() > 0) {
			context.getOutput().setIndexed(true);
			context.getOutput().setColumnMap(fieldIndexMap);

			for (String row : outputTables) {
				emitRow(row);
			}
		}
	}

	/**
	 * Loads the request tables and parameters, resetting each table's row count to 0 and matching
	 * table names case-insensitively. Cols of "*" means all fields, so no FIELDS rows are sent;
	 * otherwise each column name becomes one FIELDS row with its FIELDNAME set. The Query text is
	 * split by splitWords, and each piece becomes one OPTIONS row in its TEXT column.
	 */
	private void configureQuery(ConnectionContext conContext) throws ConversionException {
		String[] cols = readStringArray(context, "Cols");
		String query = null;

		if (cols != null && cols.length == 1 && cols[0].equals("*")) {
			cols = null;
		}

		query = context.getValue("Query");

		for (int i = 0; i < this.client.getTableCount(); i++) {
			this.client.selectTable(i);
			this.client.setRowCount(0);

			if (this.client.getTableName().toLowerCase().equals("fields")) {
				if (cols != null && cols.length > 0) {
					this.client.setRowCount(cols.length);

					for (int j = 0; j < cols.length; j++) {
						this.client.selectRow(j);

						Vector vector = this.client.getColumns();

						for (int k = 0; k < vector.size(); k++) {
							ColumnDescriptor field = (ColumnDescriptor) vector.get(k);

							if (field.getName().toLowerCase().equals("fieldname")) {
								field.setDataFromString(cols[j]);
							}
						}
					}
				}
			} else if (this.client.getTableName().toLowerCase().equals("options")) {
				if (query != null && query.length() > 0) {
					Vector queryVector = splitWords(query);
					this.client.setRowCount(queryVector.size());

					for (int j = 0; j < queryVector.size(); j++) {
						this.client.selectRow(j);

						Vector vector = this.client.getColumns();

						for (int k = 0; k < vector.size(); k++) {
							ColumnDescriptor field = (ColumnDescriptor) vector.get(k);
							String fieldValue = (String) queryVector.elementAt(j);
							if (StringUtil.equalsIgnoreCase(field.getName(), "text")) {
								// errored and the message are set before the TEXT value is stored,
								// so if storing it throws, the catch in execute reports the length
								// limit with code 500. The flag is cleared once the store
								// succeeds.
								errored = true;
								errorMessage = "Failed on condition \"" + fieldValue + "\". The entered condition exceeds the maximum length allowed by SAP. Please enter a shorter condition. The allowed length is: " + field.getLength() + ", the entered length is: " + StringUtil.getBytes(query).length + ".";
								errorCode = 500;

								field.setDataFromString(fieldValue);
								errored = false;
							}
						}
					}
				}
			}
		}

		this.client.processConfig("IncludeColumnStr=True");
		// The table name is sent upper-cased.
		setEncodedParameterValue(this.client, "QUERY_TABLE", context.getValue("Table").toUpperCase(), super.charset);

		if (StringUtil.toBoolean(context.getValue("GET_SORTED"), false)) {
			setParameterValue(this.client, "GET_SORTED", "X");
		}
		if (StringUtil.toBoolean(context.getValue("NoData"), false)) {
			setParameterValue(this.client, "NO_DATA", "X");
		}

		useEtData = StringUtil.toBoolean(context.getValue("USE_ET_DATA_4_RETURN"), false);
		delimiter = context.getValue("Delimiter");
		// With USE_ET_DATA_4_RETURN on and no Delimiter, "~" is used, so rows are split instead of
		// cut by offsets.
		if (StringUtil.isEmpty(delimiter) && useEtData) {
			delimiter = "~";
		}

		delimited = !StringUtil.isEmpty(delimiter);
		if (delimited) {
			setEncodedParameterValue(this.client, "DELIMITER", delimiter, super.charset);
		}

		// A newly connected client is cached on the connection context for later calls; an
		// existing entry is left as it is.
		SapClient conData = (SapClient) conContext.get("sapclient");
		if (conData == null) {
			conContext.put("sapclient", new SapClient(this.client));
		}
	}

	/**
	 * Splits a comma-separated value and trims each part: "a, b ,c" gives {"a","b","c"}, while a
	 * missing or empty value gives an empty array.
	 */
	protected String[] readStringArray(FunctionArguments co, String name) throws ConversionException {
		String value = co.getValue(name);

		if (value == null) {
			return new String[0];
		}

		if ("".equals(value)) {
			return new String[0];
		}

		String[] parts = StringUtil.split(value, ",");
		String[] toReturn = new String[parts.length];

		for (int i = 0; i < parts.length; i++) {
			toReturn[i] = parts[i].trim();
		}

		return toReturn;
	}

	private void initColumns() {
		// Runs only once, so rows that arrive later reuse the same arrays and map.
		if (this.columnNames == null) {
			this.columnNames = new String[this.fieldNames.size()];
			this.columnOffsets = new int[this.fieldOffsets.size()];
			this.columnLengths = new int[this.fieldLengths.size()];

			for (int i = 0; i < this.fieldNames.size(); i++) {
				this.columnNames[i] = (String) this.fieldNames.elementAt(i);
				this.columnOffsets[i] = ((Integer) this.fieldOffsets.elementAt(i)).intValue();
				this.columnLengths[i] = ((Integer) this.fieldLengths.elementAt(i)).intValue();

				this.fieldIndexMap.put(this.columnNames[i].toLowerCase(), Integer.valueOf(i));
			}
		}
	}

	/**
	 * Handles one FIELDS column: FIELDNAME is decoded and trimmed, while LENGTH and OFFSET are
	 * decoded, trimmed and parsed as integers; other columns are ignored. The connection charset
	 * is used when set, otherwise Decoder.
	 */
	private void parseFieldMeta(String name, byte[] value) throws ConversionException {
		if (StringUtil.equalsIgnoreCase(name, "fieldname")) {
			if (!StringUtil.isEmpty(super.charset)) {
				this.fieldNames.add(StringUtil.decode(value, super.charset).trim());
			} else {
				this.fieldNames.add(Decoder.decode(value).trim());
			}
		} else if (StringUtil.equalsIgnoreCase(name, "length")) {
			if (!StringUtil.isEmpty(super.charset)) {
				this.fieldLengths.add(Integer.valueOf(Integer.parseInt(StringUtil.decode(value, super.charset).trim())));
			} else {
				this.fieldLengths.add(Integer.valueOf(Integer.parseInt(Decoder.decode(value).trim())));
			}
		} else if (StringUtil.equalsIgnoreCase(name, "offset")) {
			if (!StringUtil.isEmpty(super.charset)) {
				this.fieldOffsets.add(Integer.valueOf(Integer.parseInt(StringUtil.decode(value, super.charset).trim())));
			} else {
				this.fieldOffsets.add(Integer.valueOf(Integer.parseInt(Decoder.decode(value).trim())));
			}
		}
	}

	/**
	 * Converts one buffered row and commits it to the output straight away.
	 */
	private void emitRow(String sv) throws ConversionException {
		Vector rowVector = buildRow(sv);

		this.context.getOutput().setRow(rowVector);
		this.context.commitRow();
	}

	private Vector buildRow(String sv) throws ConversionException {
		this.initColumns();

		Vector row = new Vector(this.columnNames.length);
		String[] parts = null;

		// Delimited rows are split once, and a row with fewer parts than fields gets "" for the
		// rest.
		if (this.delimited) {
			parts = StringUtil.splitDelimited(sv, false, this.delimiter, false);
		}

		for (int i = 0; i < this.columnNames.length; i++) {
			String value = "";

			if (this.delimited) {
				value = (i < parts.length) ? parts[i] : "";
			} else if (this.nonUnicodeMode) {
				// Offsets and lengths are byte positions here, so the row is encoded with the
				// connection charset before slicing.
				byte[] svb = StringUtil.encode(sv, super.charset);
				int start = this.columnOffsets[i];
				int length = this.columnLengths[i];

				if (svb.length > (start + length)) {
					value = StringUtil.decode(svb, start, length, super.charset);
				} else if (svb.length > start) {
					value = StringUtil.decode(svb, start, svb.length - start, super.charset);
				}
			} else {
				// Offsets count characters here. A field at offset 3 with length 4 gives "DEFG"
				// from "ABCDEFGHIJ", "DE" from "ABCDE", and "" from "ABC" or anything shorter.
				int start = this.columnOffsets[i];
				int end = start + this.columnLengths[i];

				if (sv.length() > end) {
					value = sv.substring(start, end);
				} else if (sv.length() > start) {
					value = sv.substring(start, sv.length());
				}
			}

			row.add(value);
		}

		return row;
	}

	/**
	 * Called by the client for each named value it returns. FIELDS entries feed the column
	 * metadata, and row data is taken from whichever structure the function name and useEtData
	 * select.
	 */
	@Override
	protected void onNamedData(String structName, String fieldName, int dataLength, byte[] buffer) {
		if (this.pendingError == null) {
			try {
				if (StringUtil.equalsIgnoreCase(structName, "fields")) {
					parseFieldMeta(fieldName, buffer);
				} else if (StringUtil.equalsIgnoreCase("/SAPDS/RFC_READ_TABLE2", this.client.getFunctionName())) {
					String strOutputTable = "";
					Vector lvTables = this.client.getResponseParams();

					for (int i = 0; i < lvTables.size(); i++) {
						FunctionField lvTable = (FunctionField) lvTables.get(i);

						if (StringUtil.equalsIgnoreCase(lvTable.getName(), "OUT_TABLE")) {
							strOutputTable = lvTable.getValue();
							break;
						}
					}

					if (!StringUtil.isEmpty(strOutputTable) && StringUtil.equalsIgnoreCase(structName, strOutputTable)) {
						String value = this.client.processConfig("ColumnStr[0]");
						outputTables.add(value);
					}

					return;
				} else {
					// With ET_DATA, single-byte and multi-byte systems decode the raw buffer with
					// the connection charset, and other systems use the client's ColumnStr[0]
					// text.
					if (useEtData) {
						if (StringUtil.equalsIgnoreCase(structName, "et_data")) {
							String strOutputTable = "";
							String value;
							if (this.client.getSystemInfo().getCharsetType() == SystemInfo.SINGLE_BYTE || this.client.getSystemInfo().getCharsetType() == SystemInfo.MULTI_BYTE) {
								value = StringUtil.decode(buffer, super.charset);
							} else {
								value = this.client.processConfig("ColumnStr[0]");
							}
							outputTables.add(value);
						}
					} else if (StringUtil.equalsIgnoreCase(structName, "data") || structName.toLowerCase().startsWith("data_")) {
						String strOutputTable = "";
						String value;
						if (this.nonUnicodeMode && this.client.getSystemInfo().getCharsetType() == SystemInfo.SINGLE_BYTE) {
							value = StringUtil.decode(buffer, super.charset);
						} else {
							value = this.client.processConfig("ColumnStr[0]");
						}
						outputTables.add(value);
					}
				}
			} catch (ConversionException ce) {
				// Only the first conversion error is kept, because the check on pendingError skips
				// every later callback.
				this.pendingError = ce;
			}
		}
	}
}
