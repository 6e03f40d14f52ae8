/*
 * Reads an SAP table through a streaming function module and writes each row it sends back as an
 * output row of the FunctionArguments. execute prepares a client kept in the connection context,
 * checks the connection mode, and gets a row width from a per-context layout cache or from a
 * NO_DATA call whose FIELDS rows onNamedData collects; streamRows then sets the parameters and
 * runs the call. Rows come through onNamedData for E_TABLE or, in connection mode 4, through a
 * StreamCall callback, and both paths reach emitRow. Callback errors wait in streamError until the
 * call returns.
 */
package CyvaRix;

import java.util.HashMap;
import java.util.Vector;

public class ExceptionMerger extends SapConnectionProvider implements Operation {
    private FunctionArguments functionArgs;
    /**
     * Set by onNamedData when handling data fails, because that override cannot throw a checked
     * exception; execute and queryRowWidth rethrow it after the call returns. Being volatile, a
     * write from any thread is visible to the thread running execute.
     */
    private volatile ConversionException streamError = null;
    private SapStreamConnection jcoSession;
    /**
     * In connection mode 4 this takes the place of the StreamReadTableEndOfProcessing setting:
     * setEndOfProcessing writes it, and the StreamCall callback reports it through isCancelled.
     */
    private volatile boolean endOfData;
    private String readFunctionName = null;
    private PagingListener rowListener = null;
    /**
     * Maps each lower-cased column name to its position in columnNames; prepareColumns fills it,
     * and emitRow hands it to the output as its column map.
     */
    private HashMap columnIndexes = new HashMap<>();
    /**
     * Filled in the order the FIELDS rows arrive during the metadata call, or copied from a cached
     * Layout; splitRow reads offset i and length i for column i.
     */
    private Vector<String> fieldNames = new Vector<>();
    private Vector<Integer> fieldOffsets = new Vector<>();
    private Vector<Integer> fieldLengths = new Vector<>();
    /**
     * Array copies of the field vectors, built by prepareColumns on the first emitted row and not
     * rebuilt afterwards, because prepareColumns returns early once columnNames is set.
     */
    private String[] columnNames = null;
    private int[] offsetValues = null;
    private int[] lengthValues = null;
    /**
     * True only while the NO_DATA call in queryRowWidth runs, so FIELDS data is collected as
     * metadata only during that call.
     */
    private boolean readingMetadata = false;
    private boolean delimitedMode = false;
    private String delimiter = null;
    private boolean metadataLoaded = false;
    /**
     * Taken from RowCount; a value of 0 or less sets no limit in emitRow, and a negative value is
     * sent as 0 in ROWCOUNT.
     */
    private int rowLimit = 0;
    private int rowsEmitted = 0;

    @Override
    public String getLangMap() {
        return "";
    }

    public void setPagingListener(PagingListener listener) {
        this.rowListener = listener;
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        RequestUtil.requireValue(args, "Table");
        RequestUtil.requireValue(args, "ReadTableFunction");
        this.functionArgs = args;
        readFunctionName = args.getValue("ReadTableFunction");
        this.connection = (Connection2) args.getObject("connection");
        ConnectionContext context = (ConnectionContext) this.connection.getContext();
        String[] requestedColumns = readColumnList(args, "Cols");
        String filterString = args.getValue("Query");
        rowLimit = StringUtil.toInt(args.getValue("RowCount"), 0);
        Exception failure = null;
        boolean completed = false;
        try {
            // For a JCO connection the callback support is configured and a stream session is
            // acquired before the client is used; otherwise jcoSession stays null, and every later
            // jcoSession check depends on that.
            if (StringUtil.equalsIgnoreCase(args.getValue("ConnectionType"), "JCO")) {
                SapStreamConnection.configureCallback(args);
                jcoSession = SapStreamConnection.acquire(this.connection);
            }
            // A client saved in the context by an earlier call is reused after its columns and
            // parameters are cleared, so values from the previous function do not carry over;
            // otherwise a new connection is made and saved for the next call.
            SapClient clientWrapper = (SapClient) context.get("sapclient");
            if (clientWrapper != null) {
                applyConnectionProperties(args);
                this.client = clientWrapper.client;
                this.client.setHandler(this);
                this.client.getColumns().clear();
                this.client.getRequestParams().clear();
                this.client.getResponseParams().clear();
                if (!this.client.isConnected()) {
                    this.client.connect();
                }
            } else {
                connect(args);
                context.put("sapclient", new SapClient(this.client));
            }
            // The mode check runs before any function is executed, so an unsupported connection
            // mode fails before the server is asked for data.
            checkReadMode();
            this.client.setFunctionName(readFunctionName);
            // Column metadata is requested and table row data suppressed for the calls that
            // follow; the finally block turns IncludeColumnStr off again.
            this.client.processConfig("IncludeColumnStr=True");
            this.client.processConfig("IncludeTableRowData=False");
            int rowWidth = resolveRowWidth(context, requestedColumns, filterString);
            streamRows(requestedColumns, filterString, rowWidth);
            // The session's result is awaited before streamError is checked, so errors raised
            // while the stream finishes are seen here.
            if (jcoSession != null) {
                jcoSession.awaitResult();
            }
            if (streamError != null) {
                throw streamError;
            }
            completed = true;
        } catch (Exception readError) {
            failure = readError;
            if (streamError != null) {
                failure = streamError;
            }
            if (jcoSession != null) {
                Exception jcoError = jcoSession.currentError();
                if (jcoError != null) {
                    failure = jcoError;
                }
            }
        } finally {
            // finishQuery is told whether the read completed; a failure here is merged with any
            // earlier one instead of being thrown, so the client reset below still runs.
            if (jcoSession != null) {
                try {
                    jcoSession.finishQuery(completed);
                } catch (Exception releaseError) {
                    failure = mergeReleaseError(failure, releaseError, logger);
                }
            }
            // The stream settings are reset even after a failure, so a reused client is left out
            // of streaming mode; the client disconnects unless hasTransaction reports one for this
            // connection.
            try {
                if (this.client != null) {
                    this.client.processConfig("StreamReadTableCallback=False");
                    this.client.processConfig("StreamReadTableRowWidth=0");
                    setEndOfProcessing(false);
                    this.client.processConfig("IncludeColumnStr=False");
                    if (!hasTransaction(this.connection)) {
                        this.client.disconnect();
                    }
                }
            } catch (Exception clearError) {
                failure = mergeReleaseError(failure, clearError, logger);
            } finally {
                // endQuery and clearing jcoSession sit in an inner finally, so they run even when
                // the client reset throws.
                if (jcoSession != null) {
                    jcoSession.endQuery();
                    jcoSession = null;
                }
            }
        }
        // The error is reported only after all cleanup, so the exception from reportError cannot
        // skip releasing resources.
        if (failure != null) {
            reportError(failure);
        }
    }

    /**
     * With no earlier error, the release error becomes the result. With a logger, the release
     * error is only logged and the earlier one kept; without one, both are joined into a new
     * ConversionException that wraps the earlier error, e.g. descriptions "A" and "B" give "A
     * Releasing the SAP streaming resources also failed: B".
     */
    protected static Exception mergeReleaseError(Exception existing, Exception releaseError, Logger2 logger) {
        if (existing == null) {
            return releaseError;
        }
        if (logger != null) {
            logger.log(1, MessageKeys.SAP, "Failed to release SAP streaming resources: " + StringUtil.describeError(releaseError));
            return existing;
        }
        return new ConversionException(StringUtil.describeError(existing) + " Releasing the SAP streaming resources also failed: " + StringUtil.describeError(releaseError), existing);
    }

    /**
     * Only connection modes 0, 1, 2 and 4 are accepted; any other mode throws before a stream read
     * starts.
     */
    private void checkReadMode() throws ConversionException {
        int connectionType = this.client.getConnection().getConnectionMode();
        if (connectionType == 4) {
            return;
        }
        if (connectionType == 0 || connectionType == 1 || connectionType == 2) {
            return;
        }
        throw ErrorFactory.create(new ErrorMessage("ReadMode=stream requires a supported RFC connection type: NetWeaver, Classic, Classic_unicode, or JCo. SOAP is not supported. Set ReadMode=default to use paged reads."));
    }

    /**
     * Connection mode 4 takes the CallBackDestination argument; every other mode gets the fixed
     * destination "BACK".
     */
    private String getCallBackDestination() throws ConversionException {
        if (this.client.getConnection().getConnectionMode() == 4) {
            return functionArgs.getValue("CallBackDestination");
        }
        return "BACK";
    }

    /**
     * Runs the read function with NO_DATA set, so the call returns metadata instead of rows;
     * onNamedData records the FIELDS rows into the field vectors, and the width is read from the
     * REQUIRED_ROW_WIDTH response parameter, defaulting to 0.
     */
    private int queryRowWidth(String[] columnNamesToUse, String filter) throws ConversionException {
        this.client.fetchMetadata();
        applyFieldOptions(columnNamesToUse, filter);
        setEncodedParameterValue(this.client, "QUERY_TABLE", functionArgs.getValue("Table").toUpperCase(), this.charset);
        setParameterValue(this.client, "NO_DATA", "X");
        readingMetadata = true;
        this.errored = false;
        // readingMetadata is cleared in finally, so a failed call does not leave later FIELDS data
        // being taken as metadata.
        try {
            this.client.executeFunction();
        } finally {
            readingMetadata = false;
        }
        // errored is cleared again, so an error flag set during this call does not carry into the
        // stream call.
        this.errored = false;
        if (streamError != null) {
            throw streamError;
        }
        return StringUtil.toInt(getMetadataValue("REQUIRED_ROW_WIDTH"), 0);
    }

    /**
     * Layouts are cached in the connection context under a key made of the table and column list,
     * so reading the same columns again skips the metadata call and restores the field vectors
     * from the cache.
     */
    private int resolveRowWidth(ConnectionContext context, String[] columnNamesToUse, String filter) throws ConversionException {
        String key = buildLayoutKey(columnNamesToUse);
        LayoutCache layoutCache = (LayoutCache) context.get("sapstreamlayouts");
        if (layoutCache == null) {
            layoutCache = new LayoutCache();
            context.put("sapstreamlayouts", layoutCache);
        }
        Layout layout = (Layout) layoutCache.layouts.get(key);
        if (layout != null) {
            restoreLayout(layout);
            return layout.rowWidth;
        }
        int width = queryRowWidth(columnNamesToUse, filter);
        // createLayout copies the field vectors just filled by the metadata call; for a width of 0
        // it stores none, since the delimited path rebuilds the names from the column list.
        layoutCache.layouts.put(key, createLayout(width));
        return width;
    }

    /**
     * The key is the normalized table name followed by "|" and each normalized column, e.g. table
     * T with columns A and B gives "T|A|B" when normalize leaves them unchanged; column order
     * counts, so A,B and B,A are cached separately.
     */
    private String buildLayoutKey(String[] columnNamesToUse) throws ConversionException {
        StringBuffer key = new StringBuffer();
        key.append(StringUtil.normalize(functionArgs.getValue("Table")));
        if (columnNamesToUse != null) {
            for (int i = 0; i < columnNamesToUse.length; i++) {
                key.append("|");
                key.append(StringUtil.normalize(columnNamesToUse[i]));
            }
        }
        return key.toString();
    }

    private Layout createLayout(int rowWidth) {
        Layout layout = new Layout();
        layout.rowWidth = rowWidth;
        if (rowWidth > 0) {
            for (int i = 0; i < fieldNames.size(); i++) {
                layout.fieldNames.add(fieldNames.elementAt(i));
            }
            for (int i = 0; i < fieldOffsets.size(); i++) {
                layout.fieldOffsets.add(fieldOffsets.elementAt(i));
            }
            for (int i = 0; i < fieldLengths.size(); i++) {
                layout.fieldLengths.add(fieldLengths.elementAt(i));
            }
        }
        return layout;
    }

    /**
     * Copies the cached entries into the live vectors instead of sharing them, so later clears of
     * the live vectors leave the cached layout intact.
     */
    private void restoreLayout(Layout layout) {
        fieldNames.clear();
        fieldOffsets.clear();
        fieldLengths.clear();
        for (int i = 0; i < layout.fieldNames.size(); i++) {
            fieldNames.add(layout.fieldNames.elementAt(i));
        }
        for (int i = 0; i < layout.fieldOffsets.size(); i++) {
            fieldOffsets.add(layout.fieldOffsets.elementAt(i));
        }
        for (int i = 0; i < layout.fieldLengths.size(); i++) {
            fieldLengths.add(layout.fieldLengths.elementAt(i));
        }
    }

    private void streamRows(String[] columnNamesToUse, String filter, int rowWidth) throws Exception {
        // A row width of zero or less means rows arrive delimited instead of fixed-width.
        boolean useDelimitedCallback = rowWidth <= 0;
        // configureFields runs before the client is reset, so a fixed-width read with no field
        // metadata fails before any parameters are sent.
        configureFields(columnNamesToUse, useDelimitedCallback);
        // Parameters left from the metadata call are cleared and the function metadata fetched
        // again, so the stream call starts from a fresh parameter set.
        this.client.getColumns().clear();
        this.client.getRequestParams().clear();
        this.client.getResponseParams().clear();
        this.client.fetchMetadata();
        applyFieldOptions(columnNamesToUse, filter);
        // Both the StreamReadTableRowWidth setting and the ROW_WIDTH parameter are 0 in delimited
        // mode and the negotiated width otherwise.
        this.client.processConfig("StreamReadTableRowWidth=" + StringUtil.intToString(useDelimitedCallback ? 0 : rowWidth));
        setEndOfProcessing(false);
        // Negative RowIndex and RowCount values are raised to 0 before they are sent as ROWSKIPS
        // and ROWCOUNT.
        int rowIndex = StringUtil.toInt(functionArgs.getValue("RowIndex"), 0);
        if (rowIndex < 0) {
            rowIndex = 0;
        }
        int rowCount = rowLimit;
        if (rowCount < 0) {
            rowCount = 0;
        }
        setEncodedParameterValue(this.client, "QUERY_TABLE", functionArgs.getValue("Table").toUpperCase(), this.charset);
        setEncodedParameterValue(this.client, "CALLBACK_DESTINATION", getCallBackDestination(), this.charset);
        setParameterValue(this.client, "ROW_WIDTH", StringUtil.intToString(useDelimitedCallback ? 0 : rowWidth));
        setParameterValue(this.client, "ROWCOUNT", StringUtil.intToString(rowCount));
        setParameterValue(this.client, "ROWSKIPS", StringUtil.intToString(rowIndex));
        setParameterValue(this.client, "FETCHSIZE", StringUtil.intToString(getFetchSize()));
        // DELIMITER is sent only in delimited mode, and ORDER_BY only when the argument is not
        // empty.
        if (delimitedMode) {
            setEncodedParameterValue(this.client, "DELIMITER", this.delimiter, this.charset);
        }
        if (!StringUtil.isEmpty(functionArgs.getValue("OrderBy"))) {
            setEncodedParameterValue(this.client, "ORDER_BY", functionArgs.getValue("OrderBy"), this.charset);
        }
        this.errored = false;
        this.client.processConfig("StreamReadTableCallback=True");
        // In connection mode 4 each row goes to emitRow and each batch end to endBatch, while
        // cancellation sets endOfData and stops a PageProvider found under "pageprovider"; because
        // isCancelled reads endOfData, the row limit in emitRow also ends the stream here.
        if (this.client.getConnection().getConnectionMode() == 4) {
            // Rows are delivered to a locally registered callback server.
            StreamCall.RowCallback callback = new StreamCall.RowCallback() {
                @Override
                public void onRow(String rowValue) throws Exception {
                    ExceptionMerger.this.emitRow(rowValue);
                }

                @Override
                public void onEnd() throws Exception {
                    ExceptionMerger.this.endBatch();
                }

                @Override
                public boolean isCancelled() {
                    return ExceptionMerger.this.endOfData;
                }

                @Override
                public void onCancel() throws Exception {
                    ExceptionMerger.this.endOfData = true;
                    Object pageProvider = ExceptionMerger.this.functionArgs.getObject("pageprovider");
                    if (pageProvider instanceof PageProvider) {
                        ((PageProvider) pageProvider).stop();
                    }
                }
            };
            // The handler gets the same width as ROW_WIDTH, and the name of its template is sent
            // as CALLBACK_FM, so the server calls back into it; startStream relies on the
            // jcoSession acquired in execute.
            StreamCall handler = new StreamCall(callback, useDelimitedCallback ? 0 : rowWidth);
            setEncodedParameterValue(this.client, "CALLBACK_FM", handler.getTemplate().getName(), this.charset);
            jcoSession.startStream(functionArgs.getValue("CallBackProgramID"), this.client, handler);
        } else {
            // Other modes use the callback function name returned by the client's
            // StreamReadTableCallbackFunction setting.
            setEncodedParameterValue(this.client, "CALLBACK_FM", this.client.processConfig("StreamReadTableCallbackFunction"), this.charset);
        }
        this.client.executeFunction();
        this.errored = false;
    }

    /**
     * Fixed-width mode needs field metadata from the metadata call or the cache. Delimited mode
     * defaults the delimiter to "~", needs an explicit column list, and replaces the field names
     * with that list while emptying offsets and lengths, since splitRow then splits on the
     * delimiter instead.
     */
    private void configureFields(String[] columns, boolean delimited) throws ConversionException {
        this.delimiter = functionArgs.getValue("Delimiter");
        if (!delimited) {
            delimitedMode = false;
            if (fieldNames.size() == 0) {
                throw ErrorFactory.create(new ErrorMessage("The stream read function did not report any field metadata for the requested columns."));
            }
            return;
        }
        delimitedMode = true;
        if (StringUtil.isEmpty(this.delimiter)) {
            this.delimiter = "~";
        }
        if (columns == null || columns.length == 0) {
            throw ErrorFactory.create(new ErrorMessage("The requested table contains a STRING or XSTRING column, so the stream read requires an explicit column list."));
        }
        fieldNames.clear();
        fieldOffsets.clear();
        fieldLengths.clear();
        for (int i = 0; i < columns.length; i++) {
            fieldNames.add(columns[i]);
        }
    }

    /**
     * A FetchSize of 0 or less, or one that toInt replaces with its default, becomes 50000.
     */
    private int getFetchSize() throws ConversionException {
        int fetchSize = StringUtil.toInt(functionArgs.getValue("FetchSize"), 50000);
        if (fetchSize <= 0) {
            fetchSize = 50000;
        }
        return fetchSize;
    }

    /**
     * Searches the response parameters by name, ignoring case; returns null when none matches, and
     * queryRowWidth passes that to toInt with default 0.
     */
    private String getMetadataValue(String fieldName) throws ConversionException {
        Vector fields = this.client.getResponseParams();
        for (int i = 0; i < fields.size(); i++) {
            FunctionField field = (FunctionField) fields.get(i);
            if (StringUtil.equalsIgnoreCase(field.getName(), fieldName)) {
                return field.getValue();
            }
        }
        return null;
    }

    /**
     * Sets the row count of every table parameter to 0, then gives FIELDS one row per requested
     * column in its fieldname column, and OPTIONS one row per piece from splitWords(filter) in its
     * text column. With no columns FIELDS stays empty, with no filter OPTIONS stays empty, and all
     * other tables stay empty.
     */
    private void applyFieldOptions(String[] columns, String filter) throws ConversionException {
        for (int fieldIndex = 0; fieldIndex < this.client.getTableCount(); fieldIndex++) {
            this.client.selectTable(fieldIndex);
            this.client.setRowCount(0);
            if (StringUtil.equalsIgnoreCase(this.client.getTableName(), "FIELDS")) {
                if (columns == null || columns.length <= 0) {
                    continue;
                }
                this.client.setRowCount(columns.length);
                for (int rowIndex = 0; rowIndex < columns.length; rowIndex++) {
                    this.client.selectRow(rowIndex);
                    Vector rowDescriptors = this.client.getColumns();
                    for (int descriptorIndex = 0; descriptorIndex < rowDescriptors.size(); descriptorIndex++) {
                        ColumnDescriptor descriptor = (ColumnDescriptor) rowDescriptors.get(descriptorIndex);
                        if (StringUtil.equalsIgnoreCase(descriptor.getName(), "fieldname")) {
                            descriptor.setDataFromString(columns[rowIndex]);
                        }
                    }
                }
                continue;
            }
            if (StringUtil.equalsIgnoreCase(this.client.getTableName(), "OPTIONS") && !StringUtil.isEmpty(filter)) {
                Vector optionLines = splitWords(filter);
                this.client.setRowCount(optionLines.size());
                for (int rowIndex = 0; rowIndex < optionLines.size(); rowIndex++) {
                    this.client.selectRow(rowIndex);
                    Vector rowDescriptors = this.client.getColumns();
                    for (int descriptorIndex = 0; descriptorIndex < rowDescriptors.size(); descriptorIndex++) {
                        ColumnDescriptor descriptor = (ColumnDescriptor) rowDescriptors.get(descriptorIndex);
                        if (StringUtil.equalsIgnoreCase(descriptor.getName(), "text")) {
                            descriptor.setDataFromString((String) optionLines.elementAt(rowIndex));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each piece between commas is trimmed, so " A, B" yields "A" and "B"; an empty value gives an
     * empty array, never null.
     */
    protected String[] readColumnList(FunctionArguments args, String columnsEntry) throws ConversionException {
        String columnsValue = args.getValue(columnsEntry);
        if (StringUtil.isEmpty(columnsValue)) {
            return new String[0];
        }
        String[] splitColumns = StringUtil.split(columnsValue, ",");
        String[] trimmedColumns = new String[splitColumns.length];
        for (int i = 0; i < splitColumns.length; i++) {
            trimmedColumns[i] = splitColumns[i].trim();
        }
        return trimmedColumns;
    }

    /**
     * Runs once, on the first emitted row, so later changes to the field vectors do not reach the
     * arrays; names are stored lower-cased in columnIndexes, and a repeated name keeps its last
     * index.
     */
    private void prepareColumns() {
        if (this.columnNames != null) {
            return;
        }
        this.columnNames = new String[fieldNames.size()];
        this.offsetValues = new int[fieldOffsets.size()];
        this.lengthValues = new int[fieldLengths.size()];
        for (int i = 0; i < fieldNames.size(); i++) {
            this.columnNames[i] = fieldNames.elementAt(i);
            this.columnIndexes.put(this.columnNames[i].toLowerCase(), i);
        }
        for (int i = 0; i < fieldOffsets.size(); i++) {
            this.offsetValues[i] = fieldOffsets.elementAt(i).intValue();
        }
        for (int i = 0; i < fieldLengths.size(); i++) {
            this.lengthValues[i] = fieldLengths.elementAt(i).intValue();
        }
    }

    /**
     * Each FIELDS value is decoded with the configured charset, or with Decoder when none is set,
     * and then trimmed; fieldname, length and offset values go to their vectors, numbers pass
     * through toInt with default 0, and other field names are ignored.
     */
    private void collectMetadata(String fieldName, byte[] valueBytes) throws ConversionException {
        String stringValue;
        if (!StringUtil.isEmpty(this.charset)) {
            stringValue = StringUtil.decode(valueBytes, this.charset).trim();
        } else {
            stringValue = Decoder.decode(valueBytes).trim();
        }
        if (StringUtil.equalsIgnoreCase(fieldName, "fieldname")) {
            fieldNames.add(stringValue);
        } else if (StringUtil.equalsIgnoreCase(fieldName, "length")) {
            fieldLengths.add(Integer.valueOf(StringUtil.toInt(stringValue, 0)));
        } else if (StringUtil.equalsIgnoreCase(fieldName, "offset")) {
            fieldOffsets.add(Integer.valueOf(StringUtil.toInt(stringValue, 0)));
        }
    }

    /**
     * Row bytes are decoded the same way but not trimmed, because fixed-width splitting depends on
     * character positions.
     */
    private void handleRowData(byte[] rawRow) throws ConversionException {
        String rowValue;
        if (!StringUtil.isEmpty(this.charset)) {
            rowValue = StringUtil.decode(rawRow, this.charset);
        } else {
            rowValue = Decoder.decode(rawRow);
        }
        emitRow(rowValue);
    }

    /**
     * The first row switches the output to indexed mode with the column map. Each row is then
     * split, committed and counted, and with a positive rowLimit the end flag is raised on
     * reaching it, e.g. RowCount 100 raises it on the 100th row.
     */
    private void emitRow(String rowValue) throws ConversionException {
        prepareColumns();
        if (!metadataLoaded) {
            functionArgs.getOutput().setIndexed(true);
            functionArgs.getOutput().setColumnMap(this.columnIndexes);
            metadataLoaded = true;
        }
        functionArgs.getOutput().setRow(splitRow(rowValue));
        functionArgs.commitRow();
        rowsEmitted++;
        if (rowLimit > 0 && rowsEmitted >= rowLimit) {
            setEndOfProcessing(true);
        }
    }

    /**
     * Returns one value per column. Delimited rows are split on the delimiter, and missing
     * trailing values become "". Fixed-width rows take substring(offset, offset + length), cut at
     * the end of a short row: offset 10 and length 5 on a 12-character row give characters 10 and
     * 11, and a row ending at or before the offset gives "".
     */
    private Vector splitRow(String rowValue) throws ConversionException {
        Vector rowValues = new Vector<>(columnNames.length);
        String[] parsedValues = null;
        if (delimitedMode) {
            parsedValues = StringUtil.splitDelimited(rowValue, false, delimiter, false);
        }
        for (int columnIndex = 0; columnIndex < columnNames.length; columnIndex++) {
            String fieldValue = "";
            if (delimitedMode) {
                fieldValue = columnIndex < parsedValues.length ? parsedValues[columnIndex] : "";
            } else {
                int offset = offsetValues[columnIndex];
                int length = lengthValues[columnIndex];
                if (rowValue.length() >= offset + length) {
                    fieldValue = rowValue.substring(offset, offset + length);
                } else if (rowValue.length() > offset) {
                    fieldValue = rowValue.substring(offset, rowValue.length());
                }
            }
            rowValues.add(fieldValue);
        }
        return rowValues;
    }

    /**
     * When errored is set and RFCUrl is given, the stored server error code and message are thrown
     * instead. Otherwise the description is logged with its stack trace at level 5, and a hint is
     * appended for a missing function module or ROW_TOO_WIDE; the original exception stays as the
     * cause.
     */
    private void reportError(Exception failure) throws ConversionException {
        if (this.errored && !StringUtil.isEmpty(functionArgs.getValue("RFCUrl"))) {
            throw new ConversionException(ExceptionWrapper.format("ERROR: {0}. Message: {1}", Integer.valueOf(this.errorCode), this.errorMessage), failure);
        }
        String errorMessage = StringUtil.describeError(failure);
        if (logger != null && this.logLevel >= 5) {
            logger.log(5, MessageKeys.SAP, "Encountered an error during the stream read: " + errorMessage);
            logger.log(5, MessageKeys.SAP, StringUtil.stackTrace(failure));
        }
        if (StringUtil.contains(errorMessage, "CALL_FUNCTION_NOT_FOUND", true) || StringUtil.contains(errorMessage, "FU_NOT_FOUND", true)) {
            errorMessage = errorMessage + " The stream read requires the custom function module " + readFunctionName + ", whose source is installed in the db folder of the installation directory. Install the variant that matches the ABAP release of the SAP system, set ReadTableFunction to the name it was installed under, or set ReadMode=default.";
        } else if (StringUtil.contains(errorMessage, "ROW_TOO_WIDE", true)) {
            errorMessage = errorMessage + " Select fewer columns so that a row fits the negotiated stream row width.";
        }
        throw new ConversionException(errorMessage, failure);
    }

    @Override
    protected void onNamedData(String name, String fieldName, int kind, byte[] valueBytes) {
        if (streamError != null) {
            return;
        }
        try {
            if (readingMetadata && StringUtil.equalsIgnoreCase(name, "FIELDS")) {
                collectMetadata(fieldName, valueBytes);
            } else if (StringUtil.equalsIgnoreCase(name, "E_TABLE")) {
                handleRowData(valueBytes);
            }
        } catch (ConversionException conversionError) {
            streamError = conversionError;
            stopStreaming();
        }
    }

    /**
     * Called at each batch end in connection mode 4, so a registered paging listener can check
     * paging between batches.
     */
    private void endBatch() throws ConversionException {
        if (rowListener != null) {
            rowListener.checkPaging();
        }
    }

    /**
     * Mode 4 keeps the flag in endOfData, which the callback's isCancelled reads; other modes pass
     * it to the client as the StreamReadTableEndOfProcessing setting.
     */
    private void setEndOfProcessing(boolean endReached) {
        if (this.client.getConnection().getConnectionMode() == 4) {
            endOfData = endReached;
        } else {
            this.client.processConfig("StreamReadTableEndOfProcessing=" + StringUtil.booleanToString(endReached));
        }
    }

    /**
     * Any exception from raising the flag is dropped, so the error already parked in streamError
     * is the one reported.
     */
    private void stopStreaming() {
        try {
            setEndOfProcessing(true);
        } catch (Exception ignored) {
        }
    }
}
