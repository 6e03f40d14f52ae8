/*
 * Runs one remote function call for a query and turns its results into output rows. execute
 * configures itself and records the local raw time-zone offset. It then either maps a table
 * query's WHERE equalities into call parameters or reads the procedure's parameter metadata to
 * record type codes, structure layouts and which outputs to return. Next it resumes a stored page
 * iterator, runs a table call whose pushed rows fetchPage buffers for checkReturnMessages, or
 * opens a procedure cursor and pages it through iterateRows. fetchPage, copyRowToSession and
 * parseWithPattern read the type maps filled earlier in execute.
 */
package CyvaRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SapFunctionCall extends TableReadBase implements ReaderHandler, Operation {
    /**
     * Copies of rows pushed while immediateMode is false; cleared before each call and written out
     * by checkReturnMessages.
     */
    private Vector pendingRows = new Vector();
    /**
     * First value of each input-table argument matched by a mask, keyed by the full argument name.
     */
    private Hashtable tableParams = new Hashtable();

    /**
     * Lower-cased result column names mapped to their non-VARCHAR type codes; convertValue uses
     * them in fetchPage, copyRowToSession and iterateRows.
     */
    private Hashtable<String, Integer> fieldTypes = new Hashtable<String, Integer>();
    /**
     * Lower-cased IN and INOUT parameter names mapped to their data types, which parseWithPattern
     * uses to format scalar values.
     */
    private Hashtable<String, Integer> typeCodes = new Hashtable<String, Integer>();
    /**
     * For each lower-cased parameter name, the column-name-to-type map parsed from its StructInfo
     * attribute.
     */
    private Hashtable<String, Hashtable<String, Integer>> structInfoByTable = new Hashtable();
    /**
     * When true, fetchPage writes each pushed row at once; the table-call path turns it off so
     * rows are buffered instead.
     */
    private boolean immediateMode = true;
    /**
     * When set, convertValue turns date and time values it cannot format into null instead of
     * passing them through.
     */
    private boolean ignoreInvalidDates = false;

    /**
     * Whole hours and leftover minutes of the default zone's raw offset, set in execute and passed
     * to formatDate.
     */
    private int timezoneHours = 0;
    private int timezoneMinutes = 0;

    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        configure(args);

        QueryRequest queryRequest = (QueryRequest) args.getObject("query");

        // The raw offset ignores daylight saving. Example: 19,800,000 ms gives 330 minutes, so 5
        // hours and 330 % 60 = 30 minutes; a negative offset yields negative parts because integer
        // division truncates toward zero.
        GregorianCalendar cal = new GregorianCalendar();
        timezoneHours = cal.getTimeZone().getRawOffset() / 1000 / 60 / 60;
        timezoneMinutes = (cal.getTimeZone().getRawOffset() / 1000 / 60) % 60;
        
        this.ignoreInvalidDates = connection.getBoolean("IgnoreInvalidDates", false);

        ParamInfo[] paramInfos = null;
        // Table queries take their inputs from the WHERE clause; procedures first need parameter
        // metadata to know types and outputs.
        if (!queryRequest.isProcedure()) {
            applyWhereFilter(queryRequest.getSelect().getWhere());
        } else {
            try {
                TableRef ref = queryRequest.getTarget();
                // EXEC, CALL and any other kind all ask for the same parameters by target table
                // name; any failure in the lookup becomes a QueryException.
                if (queryRequest.getKind() == QueryKind.EXEC)
                    paramInfos = connection.getProcedureParameters(null, null, ref.getTableName());
                else if (queryRequest.getKind() == QueryKind.CALL)
                    paramInfos = connection.getProcedureParameters(null, null, ref.getTableName());
                else
                    paramInfos = connection.getProcedureParameters(null, null, ref.getTableName());
            } catch (Exception e) {
                throw new QueryException(e);
            }

            List outputHashKeys = new ArrayList();
            List outputTables = new ArrayList();
            List outputParams = new ArrayList();
            List requestedTables = new ArrayList();
            String tableName = null;
            // ReturnTables is split on commas and upper-cased; an empty list or a * entry means
            // every result table is kept.
            if (!StringUtil.isEmpty(args.getValue("ReturnTables"))) {
                String[] returnTables = StringUtil.splitDelimited(args.getValue("ReturnTables"), true, ",", true);
                for (int i = 0; i < returnTables.length; ++i) {
                    requestedTables.add(returnTables[i].toUpperCase());
                }
            }

            // IN and INOUT parameters record their type and any struct layout, and INOUT scalars
            // without StructInfo are also returned as output params. RESULT_COLUMN entries with a
            // table name become output hash keys and tables when that table is requested; those
            // without one become output params. Duplicates are added only once.
            for (ParamInfo info : paramInfos) {
                if (info.getDirection()==ParamInfo.IN) {
                    String paramName = info.getName().toLowerCase();
                    typeCodes.put(paramName, info.getDataType());
                    String structInfo = info.getAttribute("StructInfo");
                    if (!StringUtil.isEmpty(structInfo))
                        parseStructInfo(paramName, structInfo);
                } else if (info.getDirection()==ParamInfo.INOUT) {
                    String paramName = info.getName().toLowerCase();
                    String structInfo = info.getAttribute("StructInfo");
                    if (StringUtil.isEmpty(structInfo)) {
                        if (!outputParams.contains(info.getName()))
                            outputParams.add(info.getName());
                    }
                    typeCodes.put(paramName, info.getDataType());
                    if (!StringUtil.isEmpty(structInfo))
                        parseStructInfo(paramName, structInfo);
                    
                } else if (info.getDirection()==ParamInfo.RESULT_COLUMN) {
                    tableName = info.getAttribute("other:tablename");
                    if (!StringUtil.isEmpty(tableName)) {
                        if (requestedTables.size() == 0 || requestedTables.contains("*") || requestedTables.contains(tableName)) {
                            if (!outputHashKeys.contains(info.getName()))
                                outputHashKeys.add(info.getName());
                            if (!outputTables.contains(tableName))
                                outputTables.add(tableName);
                        }
                    } else {
                        if (!outputParams.contains(info.getName()))
                            outputParams.add(info.getName());
                    }
                    
                    // VARCHAR columns need no conversion, so only other types are kept for
                    // convertValue.
                    if (info.getDataType() != Types.VARCHAR)
                        fieldTypes.put(info.getName().toLowerCase(), info.getDataType());
                }
            }
            // An empty list writes nothing, except that OutputParams falls back to PushNone.
            writeJoinedList(params, outputHashKeys, "OutputHashKeys");
            writeJoinedList(params, outputTables, "OutputTables");
            if (outputParams.size() > 0)
                writeJoinedList(params, outputParams, "OutputParams");
            else
                params.set("OutputParams", "PushNone");
        }

        // A stored iterator plus a rows@next value means this call continues an earlier procedure
        // result from that row offset instead of calling the function again.
        String nextRows = args.getValue("rows@next");
        ConnectionContext statestore = (ConnectionContext)args.getObject("statestore");
        PageIterator pageIter = (PageIterator)statestore.get("iterator");
        if (pageIter != null && !StringUtil.isEmpty(nextRows)) { // continue with the stored iterator
            iterateRows(pageIter.resultSet, StringUtil.parseInt(nextRows), connection.getInt("PageSize", 50000), args, fieldTypes);
        } else if (!queryRequest.isProcedure()) {
            // Table calls buffer pushed rows so that checkReturnMessages can write them and
            // inspect RETURN tables once the call ends.
            immediateMode = false;
            ColumnDescriptor2[] tableCols = fetchTableRows(args, queryRequest.getSelect().getFrom().getTableName());
            //see if we can find any table params
            Hashtable colInfo = new Hashtable();
            // Only visible columns carrying both a field-name and a table-name attribute can
            // receive input tables; a pseudo column instead passes its argument value on as
            // param:<name> when that value is not empty.
            for (int i =0;i<tableCols.length;i++) {
                String fieldName = tableCols[i].getName();
                String abapFieldName = tableCols[i].getAttribute("other:fieldname");
                String abapTableName = tableCols[i].getAttribute("other:tablename");
                boolean isHidden = tableCols[i].isHidden();
                if (StringUtil.isEmpty(abapFieldName) || StringUtil.isEmpty(abapTableName) || isHidden) {
                    //not an abap field, check if pseudocolumn
                    if (StringUtil.toBoolean(tableCols[i].getAttribute("IsPseudoColumn"), false)) {
                        if (!StringUtil.isEmpty(args.getValue(fieldName))) {
                            params.set("param:" + fieldName, args.getValue(fieldName));
                        }
                    }
                    continue;
                }
                TableReadBase.ColumnMeta col = new TableReadBase.ColumnMeta(typeMapper);
                col.internalName = abapFieldName;
                col.tableName = abapTableName;
                colInfo.put(fieldName, col);
            }
            // The default mask is INPUT_; each comma-separated mask matches argument names by
            // prefix.
            String inputTables = args.getValue("input_tables");
            if (StringUtil.isEmpty(inputTables)) {
                inputTables = "INPUT_";
            }
            String[] tables = StringUtil.split(inputTables, ",");

            for (String tableMask : tables) {
                String[] inputTableNames = args.getParameters().findNames(tableMask + "*").toArray(new String[0]);
                for (int i = 0; i < inputTableNames.length; ++i) {
                    tableParams.put(inputTableNames[i], args.getValueAt(inputTableNames[i], 0));
                    // An argument whose upper-cased name is not a known column becomes a scalar
                    // param with the mask stripped, e.g. INPUT_ID becomes param:ID.
                    if (!colInfo.containsKey(inputTableNames[i].toUpperCase())) {
                        params.set("param:" + inputTableNames[i].substring(tableMask.length()), args.getValue(inputTableNames[i]));
                        continue;
                    }
                    TableReadBase.ColumnMeta col = (TableReadBase.ColumnMeta) colInfo.get((inputTableNames[i].toUpperCase()));

                    // Each value of the argument becomes one input-table row, keyed by table,
                    // field and row index joined with separator.
                    for (int j = 0; j < args.count(inputTableNames[i]); ++j) {
                        params.set("InputTableName#", col.tableName);
                        params.set("InputTableRow#", "" + j);
                        params.set(RequestUtil.joinWithSeparator(new String[] { col.tableName, col.internalName,  "" + j }, separator), args.getValueAt(inputTableNames[i], j));
                    }
                }
            }
            params.set("Function", args.getValue("function"));
            String returnTables = args.getValue("returntables");
            params.set("OutputTables", returnTables);
            pendingRows.clear();
    		// this is passed along as the receiver, and because immediateMode is now false
    		// fetchPage collects the pushed rows into pendingRows.
    		args.execute(new RfcFunctionHandler(), params, this);
    		checkReturnMessages();
        } else {
            //pass the procedure arguments
            if (queryRequest.getKind() == QueryKind.EXEC) {
                // EXEC takes named arguments that must be literals; any other expression fails the
                // cast and becomes a QueryException.
                ColumnList args2 = queryRequest.getCallStatement().getArguments();
                for (int i = 0; i < args2.size(); ++i) {
                    NamedArgument currExpr = (NamedArgument) args2.get(i);

                    String val = "";
                    try {
                        val = ((Literal) currExpr.getValueExpression()).getValue();
                    } catch (Exception ex) {
                        throw new QueryException(ex);
                    }

                    parseWithPattern(currExpr.getName(), val);
                }
            } else {
                // Other procedure kinds read IN and INOUT values from the call arguments by
                // parameter name, skipping empty ones.
                for (ParamInfo info : paramInfos) {
                    if (info.getDirection() == ParamInfo.INOUT || info.getDirection()==ParamInfo.IN) {
                        if (!StringUtil.isEmpty(args.getValue(info.getName())))
                            parseWithPattern(info.getName(), args.getValue(info.getName()));
                    }
                }
            }
            String func = args.getValue("function");
            // Without a function argument, the upper-cased target table name is used as the
            // function name.
            if (StringUtil.isEmpty(func)) {
                try {
                    TableRef ref = queryRequest.getTarget();
                    if (ref != null) {
                        func = ref.getTableName().toUpperCase();
                    }
                } catch (Exception ex) {
                    throw new QueryException(ex);
                }
            }
            params.set("Function", func);
            params.set("PushType", "FunctionModule");

            pendingRows.clear();
            
            params.set("PushType", "Iterate");
            // The cursor buffers five pages, e.g. 250,000 rows at the default page size of 50,000,
            // and is stored in statestore so that a later call with rows@next can resume it.
            RfcResultSet res = args.openCursor(new RfcFunctionHandler(), params);
            res.setTimeout(connection.getInt("Timeout", 60));
            int pageSize = connection.getInt("PageSize", 50000);
            res.setBufferSize(pageSize*5);
            res.setFetchMode(1);
            
            statestore.put("iterator", new PageIterator(res));
            iterateRows(res, 0, pageSize, args, fieldTypes);
        }
    }

    
    /**
     * Joins names with commas in list order, e.g. [A, B] gives A,B; an empty list leaves the key
     * unset.
     */
    private static void writeJoinedList(RfcIterator pp, List<String> fieldNames, String key) throws ConversionException {
        if (fieldNames.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String hashKey : fieldNames) {
                sb.append(((sb.length() > 0) ? "," : "") + hashKey);
            }
            pp.set(key, sb.toString());
        }
    }
    
    /**
     * Emits at most maxRows rows starting from the cursor's current position; currentRow only
     * offsets the rows@next marker placed on the last row of a full page.
     */
    private void iterateRows(RfcResultSet res, int currentRow, int maxRows, FunctionArguments outputTable, Hashtable<String, Integer> fieldTypes) throws ConversionException {
        int i = 0;
        while (i < maxRows && res.hasNext()) { // a row read past the page would be lost
            ++i;
            RfcIterator row = res.getRow();
            copyRowToSession(row, outputTable);
            if (i == maxRows) {
                // The integer addition runs before string concatenation, so i = 50,000 and
                // currentRow = 50,000 give 100000, not 5000050000.
                row.set("rows@next", i + currentRow + "");
            }
            res.emitRow(outputTable);
        }    
    }
    
    /**
     * Values ending in #TEMP or starting with <, [ or { are read into rows by RowReader and sent
     * as an input table; anything else becomes a scalar param:<name>, formatted by its recorded
     * type when one is known.
     */
    private void parseWithPattern(String itemName, String patternString) throws ConversionException {
        //drop a leading @ from named parameters
        if (itemName.indexOf('@') == 0)
            itemName = itemName.substring(1);
        
        if (StringUtil.isEmpty(patternString))
            return;
        
        // The #TEMP test uses the first occurrence, so it must end the string: x#temp matches
        // case-insensitively, #TEMPx#TEMP does not.
        if ((patternString.toUpperCase().contains("#TEMP") && (patternString.toUpperCase().indexOf("#TEMP") == patternString.length() - 5)) || patternString.indexOf('<') == 0 || patternString.indexOf('[') == 0 || patternString.indexOf('{') == 0) {
            SapDestination dest = connection.getDestination();
            RfcIterator[] args = new RfcIterator[0];
            try {
                args = RowReader.readRows(dest, patternString, itemName, "", true, true);
            } catch (Exception e) {
                throw new QueryException(e);
            }

            Hashtable<String, Integer> currConvInfo = new Hashtable<String, Integer>();
            // Struct types are looked up by the lower-cased item name, matching how
            // parseStructInfo stored them; without a map, raw values are sent.
            if (structInfoByTable.containsKey(itemName.toLowerCase()))
                currConvInfo = structInfoByTable.get(itemName.toLowerCase());
            
            // Each row read becomes row i of the input table, keyed by item, column and index.
            for (int i = 0; i < args.length; ++i) {
                params.set("InputTableName#", itemName);
                params.set("InputTableRow#", "" + i);
                for (String currColName : args[i].getNames()) {
                    String val = "";
                    if (currConvInfo.size() == 0) {
                        val = args[i].getValue(currColName);
                    } else {
                        val = convertIfTyped(currConvInfo, currColName, args[i].getValue(currColName));
                    }
                    params.set(RequestUtil.joinWithSeparator(new String[] { itemName, currColName, i + "" }, separator), val);
                }
            }
        } else {
            if (typeCodes.containsKey(itemName.toLowerCase())) {
                Integer tmpInt = typeCodes.get(itemName.toLowerCase());
                // A value that fails formatting is sent unformatted.
                try {
                    patternString = formatValue(patternString, tmpInt.intValue());
                } catch (Exception ex) {
                    //do nothing
                }
            }
            params.set("param:" + itemName, patternString);
        }
    }
    
    /**
     * Writes each buffered row as one output row with an id counting from 1, first as
     * table-qualified name/value outputs and then under the plain names, and commits it before
     * inspecting it. For a RETURN table, TYPE = E marks failure and MESSAGE values build the error
     * text. The exception is thrown only after that row is committed, so rows before it remain
     * written.
     */
    public void checkReturnMessages() throws ConversionException {
        int i = 0;
        int j = 0;
        int returnMessageCounter = 1;
        for (i = 0; i < pendingRows.size(); i++) {

            RfcIterator resultSet = (RfcIterator) pendingRows.get(i);
            context.setOutput("id", "" + returnMessageCounter++);

            //write out the base table first
            for (j = 0; j < resultSet.count("Name"); j++) {
                if (resultSet.count("Value") > j) {
                    context.setOutput(RequestUtil.joinWithSeparator(new String[] {resultSet.getValue("Table") , resultSet.getValueAt("Name", j) }, separator), resultSet.getValueAt("Value", j));
                }
            }
            //then the plain name/value columns
            for (j = 0; j < resultSet.count("Name"); j++) {

                String key = resultSet.getValueAt("Name", j);
                context.setOutput(key, resultSet.getValueAt("Value", j));

            }
            context.commitRow();
            if ("RETURN".equals(resultSet.getValue("Table"))) {
                boolean fail = false;
                String error = "";
                StringBuilder logData = new StringBuilder();
                logData.append("Return Table for function ");
                logData.append(context.getValue("function"));
                logData.append(": <RETURN>");
                for (j = 0; j < resultSet.count("Name"); j++) {
                    if (resultSet.count("Value") > j) {
                        logData.append("<");
                        logData.append(resultSet.getValueAt("Name", j));
                        logData.append(">");
                        logData.append(resultSet.getValueAt("Value", j));
                        logData.append("</");
                        logData.append(resultSet.getValueAt("Name", j));
                        logData.append(">");
                        if (resultSet.getValueAt("Name", j).equals("TYPE") && resultSet.getValueAt("Value", j).equals("E")) {
                            fail = true;
                        } else if (resultSet.getValueAt("Name", j).startsWith("MESSAGE") && !StringUtil.isEmpty(resultSet.getValueAt("Value", j))) {
                            // The first message gets a full sentence naming the function; later
                            // ones are appended as | NAME = value.
                            if (error.length() > 0)
                                error = error + " | " + resultSet.getValueAt("Name", j) + " = " + resultSet.getValueAt("Value", j);
                            else
                                error = ExceptionWrapper.format("Error returned from SAP when retrieving data from {0}. {1} = {2}", context.getValue("function"), resultSet.getValueAt("Name", j), resultSet.getValueAt("Value", j));
                        }
                    }
                }

                logData.append("</RETURN>");
                if (fail) {
                    throw new QueryException(error);
                }
            }
        }
    }

    /**
     * In immediate mode each pushed row becomes one output row: Name/Value pairs are written as
     * columns with type conversion, the raw Name and Value entries are removed, and typed columns
     * present on the row are written again in converted form. Otherwise the pushed row must be an
     * ItemWrapper, or the cast fails.
     */
    @Override
    public void fetchPage(RfcIterator resultSet) throws ConversionException {
        if (immediateMode) {
            int j = 0;
            for (j = 0; j < resultSet.count("Name"); j++) {

                String key = resultSet.getValueAt("Name", j);
                String value = resultSet.getValueAt("Value", j);
                if (this.fieldTypes.containsKey(key.toLowerCase()))
                    value = convertValue(value, this.fieldTypes.get(key.toLowerCase()));
                context.setOutput(key, value);

            }
            context.removeValue("Name");
            context.removeValue("Value");
                
            
            // Typed columns the row carries under their own names are converted here; empty values
            // are skipped and not written.
            Enumeration<String> keys = fieldTypes.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String val = resultSet.getValue(key);
                if (!StringUtil.isEmpty(val))
                {
                    val = convertValue(val, (Integer) fieldTypes.get(key));
                    context.setOutput(key, val);
                }
            }
            context.commitRow();
        } else {
            pendingRows.add(new ItemWrapper(ItemData.copy(((ItemWrapper) resultSet).getData(), true))); // the pushed item is cleared after
        }


    }

    /**
     * Applies the same Name/Value conversion as fetchPage but writes into outputTable; typed
     * columns found in the row's column map are converted on the row itself through setAt rather
     * than written to the output.
     */
    public void copyRowToSession(RfcIterator p, FunctionArguments outputTable) throws ConversionException {
        int j = 0;
        for (j = 0; j < p.count("Name"); j++) {

            String key = p.getValueAt("Name", j);
            String value = p.getValueAt("Value", j);
            if (this.fieldTypes.containsKey(key.toLowerCase()))
                value = convertValue(value, this.fieldTypes.get(key.toLowerCase()));
            outputTable.setOutput(key, value);

        }
        outputTable.removeValue("Name");
        outputTable.removeValue("Value");            
        
        Map currHash = p.getColumnMap();
        Enumeration<String> keys = fieldTypes.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String val = p.getValue(key);
            if (!StringUtil.isEmpty(val)) {
                // Only columns that the map knows are rewritten, and the map's value gives their
                // position in the row.
                if (currHash.containsKey(key) ) {
                    val = convertValue(val, (Integer) fieldTypes.get(key));
                    p.setAt((Integer) currHash.get(key), val);
                }
            }
        }
    }
    
    /**
     * Type codes follow java.sql.Types: 8, 4 and 3 (DOUBLE, INTEGER, DECIMAL) go through
     * normalizeTrailingSign. All-digit 91 (DATE) values of eight or more digits and 92 (TIME)
     * values of six or more are formatted. Shorter or non-digit date and time values become null
     * only when ignoreInvalidDates is set and otherwise pass unchanged; e.g. type 91 with 12345678
     * is formatted, while 123 stays as it is or becomes null.
     */
    private String convertValue(String val, int origType) {
        if (origType == 8 || origType == 4 || origType == 3)
            val = normalizeTrailingSign(val);
        else if (isAllDigits(val) ) {
            if (origType == 91 && val.length() >= 8) {
                val = formatDate(val, timezoneHours, timezoneMinutes);
            } else if (origType ==92 && val.length() >= 6) {
                val = formatTime(val);
            } else if ((origType == 91 || origType==92) && ignoreInvalidDates) {
                val = null;
            }
        } else {
            if ((origType == 91 || origType==92) && ignoreInvalidDates) {
                val = null;
            } 
        }
        return val;
    }

    /**
     * Only column = literal comparisons become parameters; other comparisons and a null condition
     * are skipped. AND trees are walked on both sides, e.g. A = '1' AND B = '2' sets param:A and
     * param:B, while any other logical operator such as OR throws an SQL error.
     */
    private void applyWhereFilter(Condition condExpr) throws ConversionException {
        if (condExpr instanceof ComparisonExpression) {
            ComparisonExpression compExpr = (ComparisonExpression) condExpr;
            if (compExpr.getOperator() == ComparisonOperator.EQUAL && (compExpr.getLeft() instanceof ColumnReference || compExpr.getLeft() instanceof ResolvedColumn)) {
                if (compExpr.getRight() instanceof Literal) {
                    Expression col = compExpr.getLeft();                    
                    String val = ((Literal) compExpr.getRight()).getValue();
                    parseWithPattern(col.getName(), val);
                }
            }
        } else if (condExpr instanceof LogicalCondition) {
            LogicalCondition logicalExpr = (LogicalCondition) condExpr;
            if (logicalExpr.getOperator() != LogicalOperator.And)
                throw ErrorFactory.create(new ErrorMessage.Builder().setCategory(ErrorCategory.SQL).setCode(393220).setMessage("The operator '{0}' is not supported.", new Object[] { logicalExpr.getOperator().toString() }).build());
            if (logicalExpr.getLeft() instanceof Condition)
                applyWhereFilter((Condition) logicalExpr.getLeft());
            if (logicalExpr.getRight() instanceof Condition)
                applyWhereFilter((Condition) logicalExpr.getRight());
        }
    }    
    
    /**
     * Empty values return an empty string without formatting; a column is formatted only if its
     * upper-cased name is a key in the struct map.
     */
    private String convertIfTyped(Hashtable<String, Integer> currConvInfo, String colName, String colVal) throws ConversionException {
        if (StringUtil.isEmpty(colVal))
            return "";
        if (currConvInfo.containsKey(colName.toUpperCase())) {
            colVal = formatValue(colVal, currConvInfo.get(colName.toUpperCase()).intValue());
        }
        return colVal;
    }
    
    /**
     * Expects the member named tableName to be an array of entries with DataType and ColumnName,
     * selected by 1-based position, so i runs from 1 to count. A missing or non-numeric DataType
     * defaults to 12 (VARCHAR), and a repeated column name overwrites the earlier one.
     */
    private void parseStructInfo(String tableName, String structInfo) throws ConversionException {
        JsonDocument doc = new JsonDocument();
        doc.setOption("StringProcessingOptions=1");
        doc.load(structInfo);
        doc.select("/json/" + tableName);
        int count = doc.count();
        Hashtable<String, Integer> structCols = new Hashtable<String, Integer>();
        for (int i = 1; i < count + 1; ++i) {
            doc.select("/json/" + tableName + "/[" + i + "]/DataType");
            int typeCode = StringUtil.toInt(doc.getText(), 12);
            doc.select("/json/" + tableName + "/[" + i + "]/ColumnName");
            structCols.put(doc.getText(), typeCode);
        }
        structInfoByTable.put(tableName, structCols);
    }
}
