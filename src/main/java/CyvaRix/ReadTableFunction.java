/*
 * Counts the rows of a remote table by calling a read-table function over the connection opened by
 * connect. execute fills the function's FIELDS table with the requested column names and its
 * OPTIONS table with the split WHERE text. It then sets the table name and paging parameters, runs
 * the call, and disconnects unless a transaction is open. For RFC_READ_TABLE the count comes from
 * the first row of a DATA-like table, or of ET_DATA when that mode is on; for other functions it
 * comes from the TABLE_ROWS response parameter. The fields errored, errorCode and errorMessage
 * decide which error is raised when the call fails.
 */
package CyvaRix;

import java.util.Vector;

/**
 * This class creates a command that determines the row count of an SAP
 * table through a read table function such as RFC_READ_TABLE.
 *
 */
public class ReadTableFunction extends SapConnectionProvider implements Operation {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLangMap() {
        return "";
    }

    /**
     * {@inheritDoc} This method reads the row count of the given table.
     */
    @Override
    public void execute(FunctionArguments args)
            throws ConversionException {
        // Fails before connecting when no Table value is given.
        RequestUtil.requireValue(args, "Table");

        // Open the connection
        connect(args);

        // Determine which read function to call
        String readFunctionName = StringUtil.defaultIfEmpty(
                args.getValue("ReadTableFunction"), "RFC_READ_TABLE");
        // Streaming read mode turns off both the RFC_READ_TABLE handling and ET_DATA output, so
        // the count is then taken from TABLE_ROWS.
        boolean streamingInputSet = TableReadBase.isStreamReadMode(connection);
        // The name match ignores case, so rfc_read_table also counts as the standard function.
        boolean callingReadTable =
                !streamingInputSet && StringUtil.equalsIgnoreCase(readFunctionName, "RFC_READ_TABLE");
        boolean useEtData = !streamingInputSet &&
                StringUtil.toBoolean(args.getValue("USE_ET_DATA_4_RETURN"),
                false);

        // Now call the read function
        try {
            // errored is cleared after each step, so only a failure while writing an OPTIONS line
            // leaves it set.
            client.setFunctionName(readFunctionName);
            errored = false;

            client.fetchMetadata();
            errored = false;

            // Handle the column list info
            String[] columns = getStringArray(args, "cols");
            // A lone "*" means all columns, so no FIELDS rows are written; getStringArray already
            // returns an empty array when cols is missing or empty.
            if (columns != null && columns.length == 1 &&
                    columns[0].equals("*")) {
                columns = null;
            }

            // Process the WHERE or CONDITIONS clause
            String whereClause = args.getValue("Query");
            for (int i = 0; i < client.getTableCount(); i++) {
                client.selectTable(i);

                // Table names are lowercased before comparing, so FIELDS and fields both match.
                if (client.getTableName().toLowerCase().equals("fields")) {
                    if (columns != null && columns.length > 0) {
                        // One row is written per requested column, with its fieldname cell set to
                        // that name; cols "A, B" gives two rows.
                        client.setRowCount(columns.length);
                        for (int c = 0; c < columns.length; c++) {
                            client.selectRow(c);
                            Vector values = client.getColumns();
                            for (int v = 0; v < values.size(); v++) {
                                ColumnDescriptor value =
                                        (ColumnDescriptor) values.get(v);
                                if (StringUtil.equalsIgnoreCase(value.getName(), "fieldname")) {
                                    value.setDataFromString(columns[c]);
                                }
                            }
                        }
                    }
                } else if (client.getTableName().toLowerCase().equals("options")) {
                    if (whereClause != null && whereClause.length() > 0) {
                        // The WHERE text is split into lines, and each line becomes one OPTIONS
                        // row through its text cell.
                        Vector lines = splitWords(
                                whereClause);

                        client.setRowCount(lines.size());
                        for (int c = 0; c < lines.size(); c++) {
                            client.selectRow(c);
                            Vector values = client.getColumns();
                            for (int v = 0; v < values.size(); v++) {
                                ColumnDescriptor value =
                                        (ColumnDescriptor) values.get(v);
                                if (StringUtil.equalsIgnoreCase(value.getName(), "text")) {
                                    // errored stays true only if setDataFromString throws; the
                                    // catch block then reports this prepared over-length message
                                    // with code 500. The reported length is the byte length of the
                                    // whole WHERE clause, not of the single line.
                                    errored = true; // for getting right errorMessage
                                    errorMessage = "Failed on condition \"" + (String) lines.elementAt(c) +
                                            "\". The entered condition exceeds the maximum length allowed by" +
                                            " SAP. Please enter a shorter condition. The allowed length is: " +
                                            value.getLength() + ", the entered length is: " +
                                            StringUtil.getBytes(whereClause).length + ".";
                                    errorCode = 500;
                                    value.setDataFromString((String) lines.elementAt(c));
                                    errored = false;
                                }
                            }
                        }
                    }
                }
            }

            // Pass the table name as a parameter
            setEncodedParameterValue(client, "QUERY_TABLE", args.getValue("Table"),
                    charset);

            // For SAP's RFC_READ_TABLE, pass NO_DATA of 'C'.
            if (callingReadTable) {
                // NO_DATA is forced to "C" for RFC_READ_TABLE. Other functions get NO_DATA only
                // when the NoData argument reads as true, and then they receive that argument's
                // own text.
                setParameterValue(client, "NO_DATA", "C");
            } else {
                if (StringUtil.toBoolean(args.getValue("NoData"), false)) {
                    setParameterValue(client, "NO_DATA", args.getValue("NoData"));
                }
            }

            // Handle other parameters
            if (useEtData) {
                setParameterValue(client, "USE_ET_DATA_4_RETURN", "X");
            }
            // The row limit and skip count are passed only when given, as ROWCOUNT and ROWSKIPS.
            if (!StringUtil.isEmpty(args.getValue("RowCount"))) {
                setParameterValue(client, "ROWCOUNT", args.getValue("RowCount"));
            }
            if (!StringUtil.isEmpty(args.getValue("RowIndex"))) {
                setParameterValue(client, "ROWSKIPS", args.getValue("RowIndex"));
            }

            errored = false;
            client.executeFunction();
            errored = false;
        } catch (Exception jcoException) {

            String message = jcoException.getMessage();

            // A buffer-overflow message is wrapped with a hint to select fewer columns.
            if (message.indexOf("DATA_BUFFER_EXCEEDED") != -1) {
                message = ExceptionWrapper.localize(
                        "{0} SAP row buffer exceeded. Fewer columns must be selected.", message);
            }

            // The prepared OPTIONS error is used only when errored is set and an RFCUrl is given.
            // Every other failure becomes a CommandException carrying the message, which may have
            // been localized above.
            if (errored && !StringUtil.isEmpty(args.getValue("RFCUrl"))) {
                throw ExceptionWrapper.create("ERROR: {0}. Message: {1}",
                        errorCode, errorMessage);
            } else {
                throw new CommandException(message);
            }
        } finally {
            // Runs on both success and failure, so the connection stays open only inside a
            // transaction.
            if (!hasTransaction(connection)) {
                client.disconnect();
            }
        }

        // Other read functions return the row count in TABLE_ROWS.
        if (!callingReadTable) {
            // The TABLE_ROWS value is parsed with StringUtil.parseLong, passing 0 as its second
            // argument, and exactly one output row is committed.
            boolean countSet = false;
            Vector<FunctionField> imports = (Vector<FunctionField>) client.getResponseParams();
            for (FunctionField importField : imports) {
                if (StringUtil.equalsIgnoreCase(importField.getName(), "TABLE_ROWS")) {
                    args.setOutput("Count", String.valueOf(StringUtil.parseLong(importField.getValue(), 0)));
                    args.commitRow();
                    countSet = true;
                    break;
                }
            }

            // A missing TABLE_ROWS parameter is an error rather than a count of zero.
            if (!countSet) {
                throw ExceptionWrapper.error(
                        "The row count could not be determined. Make " +
                        "sure the custom RFC_READ_TABLE has been added.");
            }

            return;
        }

        String lastHeaders = "";
        String lastData = "";

        for (int i = 0; i < client.getTableCount(); i++) {
            client.selectTable(i);
            String tableName = client.getTableName();

            // With ET_DATA only that table is read. Otherwise the first table named DATA or
            // starting with DATA_ is read. In both cases the value of
            // processConfig("ColumnStr[0]") on the first row becomes Count. If no such table
            // exists, no Count row is written.
            if (useEtData) {
                if (!StringUtil.equalsIgnoreCase(tableName, "ET_DATA")) {
                    // skip parameters not named ET_DATA
                    continue;
                }

                // This is the case where ET_DATA is used.
                client.selectRow(0);

                args.setOutput("Count", client.processConfig("ColumnStr[0]"));
                args.commitRow();

                break;
            } else if (!StringUtil.equalsIgnoreCase(tableName, "DATA") && !StringUtil.startsWith(tableName, "DATA_", true)) {
                // skip tables not named DATA
                continue;
            }

            // This is the case where ET_DATA is not used (RFC_READ_TABLE).
            client.selectRow(0);

            args.setOutput("Count", client.processConfig("ColumnStr[0]"));
            args.commitRow();

            // There might be multiple 'DATA' like tables, so need to
            // break out of the loop once we handled the first one.
            break;
        }
    }

    /**
     * Get an array of comma separated strings.
     *
     * @param args the function arguments
     * @param name the name of the setting
     * @return the resulting array
     */
    protected String[] getStringArray(FunctionArguments args, String name)
            throws ConversionException {
        // Null and empty values both give an empty array rather than null, so callers can read
        // length without a null check.
        String value = args.getValue(name);
        if (value == null) {
            return new String[0];
        }

        if ("".equals(value)) {
            return new String[0];
        }

        // Items are split on commas and trimmed, so "A, B" yields A and B.
        String[] results = StringUtil.split(value, ",");
        for (int i = 0; i < results.length; i++) {
            results[i] = results[i].trim();
        }

        return results;
    }
}
