package CyvaRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class RfcFunctionHandler extends SapConnectionProvider implements SapOperation
{
    private ConnectorException iterateError;
    private Vector<String> outputParamNames;
    private ArrayList<String> outputTableNames;
    private boolean outputParamsEnabled;
    private boolean executing;
    private String pushType;
    private HashMap<String, Integer> outputIndexes;
    private Vector<String> iterateValues;
    private Vector<String> resultTable;
    private boolean inResultTable;
    private ArrayList<Vector<String>> tableRows;
    private CallbackRegistration callback;
    private boolean mapRawToVarchar;
    
    @Override
    public String getName() {
        return "";
    }
    
    public RfcFunctionHandler() {
        this.iterateError = null;
        this.outputParamNames = new Vector<String>();
        this.outputTableNames = new ArrayList<String>();
        this.outputParamsEnabled = true;
        this.executing = false;
        this.pushType = "View";
        this.outputIndexes = new HashMap<String, Integer>();
        this.iterateValues = new Vector<String>();
        this.resultTable = null;
        this.inResultTable = false;
        this.tableRows = new ArrayList<Vector<String>>();
    }
    
    @Override
    public void execute(final CallbackRegistration callback) throws ConnectorException {
        try {
            this.callback = callback;
            RequestUtil.requireValue(callback, "Function");
            this.connect(callback);
            this.mapRawToVarchar = this.connection.getBoolean("MapRAWToVarchar", false);
            this.client.setFunctionName(callback.getValue("Function"));
            this.client.begin();
            this.client.addOption("Charset=" + this.charset);
            final String[] paramNames = callback.getProperties().findNames("param:*");
            if (paramNames != null && paramNames.length > 0) {
                for (int i = 0; i < paramNames.length; ++i) {
                    final String paramName = paramNames[i].substring("param".length() + 1);
                    final String paramValue = callback.getValue(paramNames[i]);
                    final Vector importParams = this.client.getImportParameters();
                    for (int j = 0; j < importParams.size(); ++j) {
                        final RfcParameter rfcParameter = (RfcParameter) importParams.get(j);
                        if (rfcParameter.getName().toLowerCase().equals(paramName)) {
                            final byte[] bytes = StringUtil.isBlank(this.charset) ? paramValue.getBytes() : StringUtil.encode(paramValue, this.charset);
                            rfcParameter.setValue(bytes, bytes.length, this.charset);
                        }
                    }
                    final Vector tableParams = this.client.getTableParameters();
                    for (int j = 0; j < tableParams.size(); ++j) {
                        final RfcParameter rfcParameter = (RfcParameter) tableParams.get(j);
                        if (rfcParameter.getName().toLowerCase().equals(paramName)) {
                            final byte[] bytes = StringUtil.isBlank(this.charset) ? paramValue.getBytes() : StringUtil.encode(paramValue, this.charset);
                            rfcParameter.setValue(bytes, bytes.length, this.charset);
                        }
                    }
                }
            }
            // shared counter for output parameter and hash key column positions
            int columnIndex = 0;
            if (callback.getCount("InputTableName") > 0) {
                if (callback.getCount("InputTableName") != callback.getCount("InputTableRow")) {
                    throw RfcException.create("An equal number of input values for the table names, table columns, table values, and table rows must be specified.");
                }
                for (int k = 0; k < callback.getCount("InputTableName"); ++k) {
                    final String tableName = callback.getValueAt("InputTableName", k);
                    final int inputRow = StringUtil.toInt(callback.getValueAt("InputTableRow", k));
                    int rowIndex = inputRow;
                    for (int tableIndex = 0; tableIndex < this.client.getTableCount(); ++tableIndex) {
                        this.client.selectTable(tableIndex);
                        if (StringUtil.equalsIgnoreCase(tableName, this.client.getTableName())) {
                            final Vector rowFields = this.client.getRowFields();
                            for (int fieldIndex = 0; fieldIndex < rowFields.size(); ++fieldIndex) {
                                final String fieldName = ((RfcTableField) rowFields.get(fieldIndex)).getName();
                                final String fieldKey = this.joinNames(new String[] { tableName, fieldName, "" + inputRow }, this.nameSeparator);
                                if (callback.getCount(fieldKey) > 0) {
                                    if (rowIndex >= this.client.getRowCount()) {
                                        this.client.setRowCount(this.client.getRowCount() + 1);
                                        rowIndex = this.client.getRowCount() - 1;
                                    }
                                    this.client.selectRow(rowIndex);
                                    ((RfcTableField) this.client.getRowFields().get(fieldIndex)).setDataFromString(callback.getValue(fieldKey));
                                }
                            }
                            break;
                        }
                    }
                }
            }
            this.outputParamNames = new Vector<String>();
            String[] outputParams = new String[0];
            this.outputParamsEnabled = true;
            if (!StringUtil.isBlank(callback.getValue("OutputParams")) && !StringUtil.equalsIgnoreCase(callback.getValue("OutputParams"), "PushNone")) {
                outputParams = StringUtil.split(callback.getValue("OutputParams"), true);
            }
            else if (StringUtil.equalsIgnoreCase(callback.getValue("OutputParams"), "PushNone")) {
                this.outputParamsEnabled = false;
            }
            if (this.outputParamsEnabled) {
                for (final String outputParam : outputParams) {
                    this.outputParamNames.add(outputParam.toLowerCase());
                    this.outputIndexes.put(outputParam, columnIndex++);
                }
            }
            if (!StringUtil.isBlank(callback.getValue("OutputTables"))) {
                for (final String outputTable : StringUtil.split(callback.getValue("OutputTables"), true)) {
                    this.outputTableNames.add(outputTable);
                }
            }
            if (!StringUtil.isBlank(callback.getValue("OutputHashKeys"))) {
                final String[] hashKeys = StringUtil.split(callback.getValue("OutputHashKeys"), true);
                for (int keyIndex = 0; keyIndex < hashKeys.length; ++keyIndex) {
                    this.outputIndexes.put(hashKeys[keyIndex], columnIndex++);
                }
            }
            this.pushType = "View";
            if (!StringUtil.isBlank(callback.getValue("PushType"))) {
                this.pushType = callback.getValue("PushType");
            }
            if (this.pushType.equals("Iterate")) {
                this.client.addOption("ParseTables=false");
                final RfcIterator iterator = callback.getIterator();
                iterator.setIterating(true);
                iterator.setColumnIndexes(this.outputIndexes);
            }
            this.executing = true;
            this.client.execute();
            this.executing = false;
            if (!hasTransaction(this.connection) && StringUtil.startsWith(this.client.getFunctionName(), "BAPI_", true)) {
                this.client.setFunctionName("BAPI_TRANSACTION_COMMIT");
                this.client.begin();
                setParameterValue(this.client, "WAIT", "X");
                this.client.execute();
            }
        }
        catch (ConnectorException ex) {
            if (this.errored && !StringUtil.isBlank(callback.getValue("RFCUrl"))) {
                throw RfcException.create("ERROR: {0}. Message: {1}", this.errorCode, this.errorMessage);
            }
            throw ex;
        }
        finally {
            if (!hasTransaction(this.connection)) {
                this.client.close();
            }
        }
        if (this.pushType.equalsIgnoreCase("View")) {
            for (int tableIndex = 0; tableIndex < this.client.getTableCount(); ++tableIndex) {
                this.client.selectTable(tableIndex);
                if (this.outputTableNames.size() == 0 || this.outputTableNames.contains(this.client.getTableName())) {
                    for (int row = 0; row < this.client.getRowCount(); ++row) {
                        this.client.selectRow(row);
                        callback.setOutput("Table", this.client.getTableName());
                        callback.setOutput("Row", "" + row);
                        final Vector rowFields = this.client.getRowFields();
                        for (int fieldIndex = 0; fieldIndex < rowFields.size(); ++fieldIndex) {
                            final RfcTableField rfcTableField = (RfcTableField) rowFields.get(fieldIndex);
                            callback.setOutput("Column#", "" + fieldIndex);
                            callback.setOutput("Name#", rfcTableField.getName());
                            callback.setOutput("Value#", this.convertValue(rfcTableField.getData(), this.charset, false));
                        }
                        final Vector exportParameters = this.client.getExportParameters();
                        for (int paramIndex = 0; paramIndex < exportParameters.size(); ++paramIndex) {
                            final RfcParameter rfcParameter = (RfcParameter) exportParameters.get(paramIndex);
                            callback.setOutput("Name#", rfcParameter.getName());
                            callback.setOutput("Value#", rfcParameter.getValue());
                        }
                        callback.commitRow();
                    }
                }
            }
        }
        else if (this.pushType.equalsIgnoreCase("FunctionModule")) {
            if (this.outputParamsEnabled) {
                final Vector exportParameters = this.client.getExportParameters();
                if (exportParameters.size() > 0) {
                    int pushedCount = 0;
                    for (int paramIndex = 0; paramIndex < exportParameters.size(); ++paramIndex) {
                        final RfcParameter rfcParameter = (RfcParameter) exportParameters.get(paramIndex);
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
                        final Vector rowFields = this.client.getRowFields();
                        for (int fieldIndex = 0; fieldIndex < rowFields.size(); ++fieldIndex) {
                            final RfcTableField rfcTableField = (RfcTableField) rowFields.get(fieldIndex);
                            callback.setOutput(this.joinNames(new String[] { this.client.getTableName(), rfcTableField.getName() }, this.nameSeparator), this.convertValue(rfcTableField.getData(), this.charset, this.whitespaceToNull));
                        }
                        callback.commitRow();
                    }
                }
            }
        }
        else if (this.pushType.equalsIgnoreCase("Iterate")) {
            if (this.iterateError != null) {
                throw this.iterateError;
            }
            this.sendIterateResults();
        }
    }
    
    @Override
    protected void onIndexedData(final String name, final int type, final byte[] data) {
        if (this.iterateError == null && this.pushType.equals("Iterate") && this.outputParamsEnabled && this.executing) {
            try {
                if ((this.outputParamNames.size() == 0 || this.outputParamNames.contains(name.toLowerCase())) && this.outputIndexes.containsKey(name)) {
                    if (this.iterateValues.isEmpty()) {
                        this.iterateValues.setSize(this.outputIndexes.size());
                    }
                    this.iterateValues.setElementAt(this.decodeValue(data, type), this.outputIndexes.get(name));
                }
            }
            catch (ConnectorException iterateError) {
                this.iterateError = iterateError;
            }
        }
    }
    
    @Override
    protected void onNamedData(final String tableName, final String fieldName, final int type, final byte[] data) {
        if (this.iterateError == null && this.pushType.equals("Iterate") && this.executing) {
            try {
                final String fieldKey = this.joinNames(new String[] { tableName, fieldName }, this.nameSeparator);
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
            catch (ConnectorException iterateError) {
                this.iterateError = iterateError;
            }
        }
    }
    
    @Override
    protected void onData(final String tableName, final byte[] data) {
        if (this.executing) {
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
    
    private void sendIterateResults() throws ConnectorException {
        this.callback.getIterator().setIterating(true);
        if (this.iterateValues.size() > 0) {
            this.callback.getIterator().setColumnIndexes(this.outputIndexes);
            this.callback.getIterator().setValues(this.iterateValues);
            this.callback.commitRow();
        }
        for (final Vector vector : this.tableRows) {
            this.callback.getIterator().setColumnIndexes(this.outputIndexes);
            this.callback.getIterator().setValues(vector);
            this.callback.commitRow();
        }
    }
    
    private String decodeValue(final byte[] data, final int type) throws ConnectorException {
        if ((type == 4 && !this.mapRawToVarchar) || type == 30) {
            return StringUtil.decode(data);
        }
        return this.convertValue(data, this.charset, this.whitespaceToNull);
    }
}
