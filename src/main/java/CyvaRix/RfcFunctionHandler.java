/*
 * Calls a remote function through the inherited client and pushes its results to the caller's
 * output as rows. execute connects, sets input parameters and input table rows from the request
 * arguments, prepares the output selection, runs the function and, when no transaction is active,
 * disconnects afterwards. PushType chooses how results become rows: View and FunctionModule read
 * the client's tables and response parameters after the call. Iterate captures values as the
 * client reports them to onIndexedData, onNamedData and onData during the call, and sends the
 * buffered rows after the disconnect.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class RfcFunctionHandler extends SapConnectionProvider implements Operation
{
    /**
     * A conversion failure inside a data callback is kept here, since the callbacks cannot throw
     * it, and pushResults throws it later; once set, further callback data is ignored.
     */
    private ConversionException iterateError;
    /**
     * Lower-cased output parameter names; empty means every parameter is pushed.
     */
    private Vector<String> outputParamNames;
    /**
     * Tables whose rows are pushed or captured; empty means all tables, and the name match is
     * case-sensitive.
     */
    private ArrayList<String> outputTableNames;
    private boolean outputParamsEnabled;
    /**
     * True only while executeFunction runs, so callbacks fired at other times record nothing.
     */
    private boolean executing;
    private String pushType;
    /**
     * Column position of each captured value by name, ignoring case; output parameters come first,
     * then hash keys, and the map's size fixes the width of each Iterate row.
     */
    private Map<String, Integer> outputIndexes;
    /**
     * The single Iterate row for parameter values and table values outside a result table; it
     * stays empty until a value arrives.
     */
    private Vector<String> iterateValues;
    /**
     * The row currently being filled for a result table; the same vector is also held in
     * tableRows.
     */
    private Vector<String> resultTable;
    private boolean inResultTable;
    private ArrayList<Vector<String>> tableRows;
    private FunctionArguments callback;
    private boolean mapRawToVarchar;
    
    @Override
    public String getLangMap() {
        return "";
    }
    
    public RfcFunctionHandler() {
        this.iterateError = null;
        this.outputParamNames = new Vector<String>();
        this.outputTableNames = new ArrayList<String>();
        this.outputParamsEnabled = true;
        this.executing = false;
        this.pushType = "View";
        this.outputIndexes = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER); // read by name from the pushed rows
        this.iterateValues = new Vector<String>();
        this.resultTable = null;
        this.inResultTable = false;
        this.tableRows = new ArrayList<Vector<String>>();
    }
    
    @Override
    public void execute(final FunctionArguments callback) throws ConversionException {
        try {
            this.callback = callback;
            RequestUtil.requireValue(callback, "Function");
            this.connect(callback);
            this.mapRawToVarchar = this.connection.getBoolean("MapRAWToVarchar", false);
            this.client.setFunctionName(callback.getValue("Function"));
            this.client.fetchMetadata();
            this.client.processConfig("Charset=" + this.charset);
            final String[] paramNames = callback.getParameters().findNames("param:*").toArray(new String[0]);
            if (paramNames != null && paramNames.length > 0) {
                for (int i = 0; i < paramNames.length; ++i) {
                    // Strips the six-character "param:" prefix, so "param:Id" targets the
                    // parameter Id.
                    final String paramName = paramNames[i].substring("param".length() + 1);
                    final String paramValue = callback.getValue(paramNames[i]);
                    final Vector importParams = this.client.getRequestParams();
                    for (int j = 0; j < importParams.size(); ++j) {
                        final FunctionField rfcParameter = (FunctionField) importParams.get(j);
                        if (StringUtil.equalsIgnoreCase(rfcParameter.getName(), paramName)) {
                            // A name may match both an import and a changing parameter; each match
                            // gets the value encoded with the configured charset, or with the
                            // platform default when none is set.
                            final byte[] bytes = StringUtil.isBlank(this.charset) ? paramValue.getBytes() : StringUtil.encode(paramValue, this.charset);
                            rfcParameter.setBytes(bytes, bytes.length);
                        }
                    }
                    final Vector tableParams = this.client.getChangingParams();
                    for (int j = 0; j < tableParams.size(); ++j) {
                        final FunctionField rfcParameter = (FunctionField) tableParams.get(j);
                        if (StringUtil.equalsIgnoreCase(rfcParameter.getName(), paramName)) {
                            final byte[] bytes = StringUtil.isBlank(this.charset) ? paramValue.getBytes() : StringUtil.encode(paramValue, this.charset);
                            rfcParameter.setBytes(bytes, bytes.length);
                        }
                    }
                }
            }
            // shared counter for output parameter and hash key column positions
            int columnIndex = 0;
            if (callback.count("InputTableName") > 0) {
                // Table names and row numbers are paired by position, so their counts must match.
                if (callback.count("InputTableName") != callback.count("InputTableRow")) {
                    throw ExceptionWrapper.create("An equal number of input values for the table names, table columns, table values, and table rows must be specified.");
                }
                for (int k = 0; k < callback.count("InputTableName"); ++k) {
                    final String tableName = callback.getValueAt("InputTableName", k);
                    final int inputRow = StringUtil.parseInt(callback.getValueAt("InputTableRow", k));
                    int rowIndex = inputRow;
                    for (int tableIndex = 0; tableIndex < this.client.getTableCount(); ++tableIndex) {
                        this.client.selectTable(tableIndex);
                        if (StringUtil.equalsIgnoreCase(tableName, this.client.getTableName())) {
                            final Vector rowFields = this.client.getColumns();
                            for (int fieldIndex = 0; fieldIndex < rowFields.size(); ++fieldIndex) {
                                final String fieldName = ((ColumnDescriptor) rowFields.get(fieldIndex)).getName();
                                // Each field's value is looked up under the table name, field name
                                // and requested row joined by the name separator, e.g. T, F and 3
                                // form one key.
                                final String fieldKey = joinWithSeparator(new String[] { tableName, fieldName, "" + inputRow }, this.nameSeparator);
                                if (callback.count(fieldKey) > 0) {
                                    // A row past the table's end is not created at that number:
                                    // one row is appended and used instead, and rowIndex keeps
                                    // pointing at it for this table's remaining fields. With 2
                                    // rows and InputTableRow 5 the values go to row index 2.
                                    if (rowIndex >= this.client.getRowCount()) {
                                        this.client.setRowCount(this.client.getRowCount() + 1);
                                        rowIndex = this.client.getRowCount() - 1;
                                    }
                                    this.client.selectRow(rowIndex);
                                    ((ColumnDescriptor) this.client.getColumns().get(fieldIndex)).setDataFromString(callback.getValue(fieldKey));
                                }
                            }
                            // Only the first table with a matching name is filled.
                            break;
                        }
                    }
                }
            }
            this.outputParamNames = new Vector<String>();
            String[] outputParams = new String[0];
            this.outputParamsEnabled = true;
            // PushNone turns output parameters off; any other non-blank value is a comma list of
            // the parameter names to keep.
            if (!StringUtil.isBlank(callback.getValue("OutputParams")) && !StringUtil.equalsIgnoreCase(callback.getValue("OutputParams"), "PushNone")) {
                outputParams = StringUtil.splitDelimited(callback.getValue("OutputParams"), true, ",", true);
            }
            else if (StringUtil.equalsIgnoreCase(callback.getValue("OutputParams"), "PushNone")) {
                this.outputParamsEnabled = false;
            }
            if (this.outputParamsEnabled) {
                for (final String outputParam : outputParams) {
                    this.outputParamNames.add(outputParam.toLowerCase());
                    // Names are kept lower-cased for filtering but mapped in their given case,
                    // which the case-insensitive map accepts in any casing. OutputParams "A,B"
                    // with OutputHashKeys "K" gives A=0, B=1 and K=2.
                    this.outputIndexes.put(outputParam, columnIndex++);
                }
            }
            if (!StringUtil.isBlank(callback.getValue("OutputTables"))) {
                for (final String outputTable : StringUtil.splitDelimited(callback.getValue("OutputTables"), true, ",", true)) {
                    this.outputTableNames.add(outputTable);
                }
            }
            if (!StringUtil.isBlank(callback.getValue("OutputHashKeys"))) {
                final String[] hashKeys = StringUtil.splitDelimited(callback.getValue("OutputHashKeys"), true, ",", true);
                for (int keyIndex = 0; keyIndex < hashKeys.length; ++keyIndex) {
                    this.outputIndexes.put(hashKeys[keyIndex], columnIndex++);
                }
            }
            this.pushType = "View";
            if (!StringUtil.isBlank(callback.getValue("PushType"))) {
                this.pushType = callback.getValue("PushType");
            }
            if (this.pushType.equalsIgnoreCase("Iterate")) {
                // Iterate mode sets ParseTables=false on the client and switches the output to
                // indexed rows laid out by outputIndexes; the values themselves are collected by
                // the data callbacks while the function runs.
                this.client.processConfig("ParseTables=false");
                final RfcIterator iterator = callback.getOutput();
                iterator.setIndexed(true);
                iterator.setColumnMap(this.outputIndexes);
            }
            // The flag brackets the call so the data callbacks record values only during it.
            this.executing = true;
            this.client.executeFunction();
            this.executing = false;
            if (!this.pushType.equalsIgnoreCase("Iterate")) {
                this.pushResults(); // before a BAPI commit loads the client with another interface
            }
            // With no active transaction, a function whose name starts with BAPI_ is followed by a
            // call to BAPI_TRANSACTION_COMMIT with WAIT set to X on the same client.
            if (!hasTransaction(this.connection) && StringUtil.startsWith(this.client.getFunctionName(), "BAPI_", true)) {
                this.client.setFunctionName("BAPI_TRANSACTION_COMMIT");
                this.client.fetchMetadata();
                setParameterValue(this.client, "WAIT", "X");
                this.client.executeFunction();
            }
        }
        catch (ConversionException ex) {
            // When the error was flagged by the remote call and RFCUrl is set, the client's error
            // code and message replace the original exception.
            if (this.errored && !StringUtil.isBlank(callback.getValue("RFCUrl"))) {
                throw ExceptionWrapper.create("ERROR: {0}. Message: {1}", this.errorCode, this.errorMessage);
            }
            throw ex;
        }
        finally {
            // Inside a transaction the connection stays open for later calls.
            if (!hasTransaction(this.connection)) {
                this.client.disconnect();
            }
        }
        // Iterate results are pushed only after a successful call and after the disconnect, since
        // they come from the buffered values rather than from the client.
        if (this.pushType.equalsIgnoreCase("Iterate")) {
            this.pushResults();
        }
    }

    private void pushResults() throws ConversionException {
        // View emits one row per table row, naming the table and the row and listing each column
        // as Column#, Name# and Value#; every response parameter is added to each of those rows as
        // well.
        if (this.pushType.equalsIgnoreCase("View")) {
            for (int tableIndex = 0; tableIndex < this.client.getTableCount(); ++tableIndex) {
                this.client.selectTable(tableIndex);
                if (this.outputTableNames.size() == 0 || this.outputTableNames.contains(this.client.getTableName())) {
                    for (int row = 0; row < this.client.getRowCount(); ++row) {
                        this.client.selectRow(row);
                        callback.setOutput("Table", this.client.getTableName());
                        callback.setOutput("Row", "" + row);
                        final Vector rowFields = this.client.getColumns();
                        for (int fieldIndex = 0; fieldIndex < rowFields.size(); ++fieldIndex) {
                            final ColumnDescriptor rfcTableField = (ColumnDescriptor) rowFields.get(fieldIndex);
                            callback.setOutput("Column#", "" + fieldIndex);
                            callback.setOutput("Name#", rfcTableField.getName());
                            // View decodes values without turning whitespace into null, unlike the
                            // other modes.
                            callback.setOutput("Value#", decodeToText(rfcTableField.getData(), this.charset, false));
                        }
                        final Vector exportParameters = this.client.getResponseParams();
                        for (int paramIndex = 0; paramIndex < exportParameters.size(); ++paramIndex) {
                            final FunctionField rfcParameter = (FunctionField) exportParameters.get(paramIndex);
                            callback.setOutput("Name#", rfcParameter.getName());
                            callback.setOutput("Value#", rfcParameter.getValue());
                        }
                        callback.commitRow();
                    }
                }
            }
        }
        else if (this.pushType.equalsIgnoreCase("FunctionModule")) {
            // Response parameters form one row of their own, filtered by OutputParams ignoring
            // case, committed only when at least one parameter passed the filter.
            if (this.outputParamsEnabled) {
                final Vector exportParameters = this.client.getResponseParams();
                if (exportParameters.size() > 0) {
                    int pushedCount = 0;
                    for (int paramIndex = 0; paramIndex < exportParameters.size(); ++paramIndex) {
                        final FunctionField rfcParameter = (FunctionField) exportParameters.get(paramIndex);
                        if (this.outputParamNames.size() != 0) {
                            if (!this.outputParamNames.contains(rfcParameter.getName().toLowerCase())) {
                                continue;
                            }
                        }
                        callback.setOutput("Name#", rfcParameter.getName());
                        callback.setOutput("Value#", rfcParameter.getValue());
                        ++pushedCount;
                    }
                    if (pushedCount > 0) {
                        callback.commitRow();
                    }
                }
            }
            for (int tableIndex = 0; tableIndex < this.client.getTableCount(); ++tableIndex) {
                this.client.selectTable(tableIndex);
                if (this.outputTableNames.size() == 0 || this.outputTableNames.contains(this.client.getTableName())) {
                    for (int row = 0; row < this.client.getRowCount(); ++row) {
                        this.client.selectRow(row);
                        final Vector rowFields = this.client.getColumns();
                        for (int fieldIndex = 0; fieldIndex < rowFields.size(); ++fieldIndex) {
                            final ColumnDescriptor rfcTableField = (ColumnDescriptor) rowFields.get(fieldIndex);
                            // Table rows use keys made of table and column name joined by the name
                            // separator, with one committed row per table row.
                            callback.setOutput(joinWithSeparator(new String[] { this.client.getTableName(), rfcTableField.getName() }, this.nameSeparator), decodeToText(rfcTableField.getData(), this.charset, this.whitespaceToNull));
                        }
                        callback.commitRow();
                    }
                }
            }
        }
        else if (this.pushType.equalsIgnoreCase("Iterate")) {
            // A conversion error captured during the call surfaces here, before any buffered row
            // is sent.
            if (this.iterateError != null) {
                throw this.iterateError;
            }
            this.sendIterateResults();
        }
    }
    
    @Override
    protected void onIndexedData(final String name, final int type, final byte[] data) {
        // Captures a value only in Iterate mode with output parameters enabled; its name must be
        // in outputIndexes and, when OutputParams listed names, among those as well.
        if (this.iterateError == null && this.pushType.equalsIgnoreCase("Iterate") && this.outputParamsEnabled && this.executing) {
            try {
                if ((this.outputParamNames.size() == 0 || this.outputParamNames.contains(name.toLowerCase())) && this.outputIndexes.containsKey(name)) {
                    if (this.iterateValues.isEmpty()) {
                        // The row gets its full width on the first value so that any mapped index
                        // can be set; positions never reported stay null.
                        this.iterateValues.setSize(this.outputIndexes.size());
                    }
                    this.iterateValues.setElementAt(this.decodeValue(data, type), this.outputIndexes.get(name));
                }
            }
            catch (ConversionException iterateError) {
                this.iterateError = iterateError;
            }
        }
    }
    
    @Override
    protected void onNamedData(final String tableName, final String fieldName, final int type, final byte[] data) {
        if (this.iterateError == null && this.pushType.equalsIgnoreCase("Iterate") && this.executing) {
            try {
                final String fieldKey = joinWithSeparator(new String[] { tableName, fieldName }, this.nameSeparator);
                // A table field is captured only when its joined table and field key is in
                // outputIndexes and its table is selected; inside a result table the value goes
                // into the current row, otherwise into the single value row.
                if ((this.outputTableNames.size() == 0 || this.outputTableNames.contains(tableName)) && this.outputIndexes.containsKey(fieldKey)) {
                    final int intValue = this.outputIndexes.get(fieldKey);
                    final String decodedValue = this.decodeValue(data, type);
                    if (this.inResultTable) {
                        this.resultTable.setElementAt(decodedValue, intValue);
                    }
                    else {
                        if (this.iterateValues.isEmpty()) {
                            this.iterateValues.setSize(this.outputIndexes.size());
                        }
                        this.iterateValues.setElementAt(decodedValue, intValue);
                    }
                }
            }
            catch (ConversionException iterateError) {
                this.iterateError = iterateError;
            }
        }
    }
    
    @Override
    protected void onData(final String tableName, final byte[] data) {
        if (this.executing) {
            // A table notification opens a new result row when RESULT_TABLE is mapped and the
            // table is selected: the row holds the table name at RESULT_TABLE's position, and
            // onNamedData values fill it until the next notification. Otherwise the following
            // table values go into the single value row.
            if (this.outputIndexes.containsKey("RESULT_TABLE") && (this.outputTableNames.size() == 0 || this.outputTableNames.contains(tableName))) {
                this.inResultTable = true;
                this.resultTable = new Vector<String>(this.outputIndexes.size());
                this.resultTable.setSize(this.outputIndexes.size());
                this.resultTable.setElementAt(tableName, this.outputIndexes.get("RESULT_TABLE"));
                this.tableRows.add(this.resultTable);
            }
            else {
                this.inResultTable = false;
            }
        }
    }
    
    private void sendIterateResults() throws ConversionException {
        this.callback.getOutput().setIndexed(true);
        // The single value row is sent first, and only when something was captured, followed by
        // each result-table row in arrival order.
        if (this.iterateValues.size() > 0) {
            this.callback.getOutput().setColumnMap(this.outputIndexes);
            this.callback.getOutput().setRow(this.iterateValues);
            this.callback.commitRow();
        }
        for (final Vector vector : this.tableRows) {
            this.callback.getOutput().setColumnMap(this.outputIndexes);
            this.callback.getOutput().setRow(vector);
            this.callback.commitRow();
        }
    }
    
    private String decodeValue(final byte[] data, final int type) throws ConversionException {
        // Types 4 and 30 are decoded by Decoder, except that type 4 takes the charset path when
        // MapRAWToVarchar is set; every other type is decoded as text with the configured charset.
        if ((type == 4 && !this.mapRawToVarchar) || type == 30) {
            return Decoder.decode(data);
        }
        return decodeToText(data, this.charset, this.whitespaceToNull);
    }
}
