package CyvaRix;

import java.util.Vector;

// The SAP Query client: describes and runs a SAP Query (ABAP Query) of a user group with SAP's remote query
// function modules RSAQ_REMOTE_QUERY_FIELDLIST and RSAQ_REMOTE_QUERY_CALL, and lists the variants of the query's
// report (VARID, read with RFC_READ_TABLE), all over the RFC client StreamQuery. A failed call reaches the
// listener's onError before it is thrown; the RFC client's log lines reach onTrace, its messages onWarning.
public class RfcLogger implements RfcEventListener {
    private static final int GLOBAL_AREA = 1;

    private final ConnectionListener listener;
    private final StreamQuery client;
    private String connectionId = "";
    private int workspace = GLOBAL_AREA;
    private String queryName = "";
    private String userGroup = "";
    private String variant = "";
    private int rowLimit = -1;
    private final Vector outputFields = new Vector();
    private final Vector parameters = new Vector();
    private int currentParameter = -1;
    private final Vector resultFields = new Vector();
    private final Vector results = new Vector();
    private int currentResult = -1;

    // A selection of the query: the InfoSet field it selects on, its selection name (SP$nnnnn) and its lines.
    private static class QueryParameter {
        String name = "";
        String apiName = "";
        String kind = "S";
        String description = "";
        int type;
        int length;
        final Vector ranges = new Vector();
    }

    public RfcLogger(ConnectionListener listener, Object lock) {
        this.listener = listener;
        this.client = new StreamQuery(this, lock);
    }

    // Forgets the query, its description, selections and results.
    public void reset() {
        workspace = GLOBAL_AREA;
        queryName = "";
        userGroup = "";
        variant = "";
        rowLimit = -1;
        outputFields.clear();
        parameters.clear();
        currentParameter = -1;
        resultFields.clear();
        results.clear();
        currentResult = -1;
    }

    // A setting of the RFC client ("Name=value").
    public void addConfig(String setting) {
        client.processConfig(setting);
    }

    // A setting of the RFC client by name, or the SAP name of a field of the results as
    // "QueryFieldsOriginalName[i]".
    public String getProperty(String name) {
        String key = "QueryFieldsOriginalName[";
        if (name.startsWith(key) && name.endsWith("]")) {
            int i = StringUtil.toInt(name.substring(key.length(), name.length() - 1), -1);
            if (i < 0 || i >= resultFields.size()) {
                throw new ServiceException(432, "Invalid field index " + name.substring(key.length(), name.length() - 1) + ".");
            }
            return ((OutputField) resultFields.get(i)).getName();
        }
        return client.processConfig(name);
    }

    public void setCharset(String charset) {
        client.setCharset(charset);
    }

    // Seconds a call may take.
    public void setTimeout(int seconds) {
        client.setSoapTimeout(seconds);
    }

    public void setHostSettings(SessionInfo settings) {
        client.setConnection(settings);
    }

    // The name of the driver connection, for the trace lines.
    public void setConnectionId(String id) {
        connectionId = id == null ? "" : id;
    }

    public void connect() {
        call(() -> client.connect());
    }

    public void close() {
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (ServiceException e) {
            listener.onWarning("Closing the SAP Query connection failed: " + e.getMessage());
        }
    }

    // 0: the standard area (queries of the client), 1: the global area.
    public void setWorkspace(int workspace) {
        this.workspace = workspace;
    }

    public void setQueryName(String name) {
        queryName = name == null ? "" : name.trim().toUpperCase();
    }

    public void setUserGroup(String group) {
        userGroup = group == null ? "" : group.trim().toUpperCase();
    }

    public void setVariant(String name) {
        variant = name == null ? "" : name.trim().toUpperCase();
    }

    // At most this many rows (-1: all).
    public void setRowLimit(int limit) {
        rowLimit = limit;
    }

    // Reads the query's list fields and selections (RSAQ_REMOTE_QUERY_FIELDLIST).
    public void loadQuery() {
        outputFields.clear();
        parameters.clear();
        currentParameter = -1;
        call(() -> {
            prepare("RSAQ_REMOTE_QUERY_FIELDLIST");
            client.executeFunction();
        });
        FixedWidthTable selections = client.getTable(tableIndex("SEL_FIELDS"));
        for (int i = 0; i < selections.getRowCount(); i++) {
            ColumnResultTable row = selections.getRow(i);
            QueryParameter p = new QueryParameter();
            p.name = row.stringFor("FNAME").trim();
            p.apiName = row.stringFor("SPNAME").trim();
            p.kind = StringUtil.defaultIfEmpty(row.stringFor("KIND").trim(), "S");
            p.description = row.stringFor("FDESC").trim();
            p.type = typeCode(row.stringFor("FTYP"));
            p.length = StringUtil.toInt(row.stringFor("FOLEN"), 0);
            parameters.add(p);
        }
        readFields(client.getTable(tableIndex("LIST_FIELDS")), outputFields);
    }

    public Vector getOutputFields() {
        return outputFields;
    }

    public int getParameterCount() {
        return parameters.size();
    }

    public void selectParameter(int index) {
        if (index < 0 || index >= parameters.size()) {
            throw new ServiceException(432, "Invalid selection index " + index + ".");
        }
        currentParameter = index;
    }

    public int getParameterIndex() {
        return currentParameter;
    }

    // The InfoSet field the selection is on (the name of the list field when it is listed too).
    public String getParameterName() {
        return parameter().name;
    }

    // The selection's name on the query's selection screen (SP$nnnnn).
    public String getParameterApiName() {
        return parameter().apiName;
    }

    public String getParameterDescription() {
        return parameter().description;
    }

    public int getParameterType() {
        return parameter().type;
    }

    public int getParameterLength() {
        return parameter().length;
    }

    // The lines of the selected selection; add SelectionRanges to select.
    public Vector getSelectionRanges() {
        return parameter().ranges;
    }

    // Runs the query with the selections and variant (RSAQ_REMOTE_QUERY_CALL) and reads its rows. SAP raises
    // NO_DATA_SELECTED when no row is selected.
    public void executeQuery() {
        resultFields.clear();
        results.clear();
        currentResult = -1;
        call(() -> {
            prepare("RSAQ_REMOTE_QUERY_CALL");
            if (!StringUtil.isEmpty(variant)) {
                client.setParameterValue("VARIANT", variant);
            }
            client.setParameterValue("DBACC", StringUtil.intToString(Math.max(rowLimit, 0)));
            client.setParameterValue("SKIP_SELSCREEN", "X");
            writeSelections();
            client.executeFunction();
        });
        readFields(client.getTable(tableIndex("LISTDESC")), resultFields);
        readRows(client.getTable(tableIndex("LDATA")));
    }

    public int getResultCount() {
        return results.size();
    }

    public void setCurrentResult(int index) {
        if (index < 0 || index >= results.size()) {
            throw new ServiceException(432, "Invalid result index " + index + ".");
        }
        currentResult = index;
    }

    // The fields of the current result row: named as SAP names them, the value (text) in the label; dates as
    // yyyy-MM-dd and times as HH:mm:ss.
    public Vector getFields() {
        Vector fields = new Vector();
        String[] values = (String[]) results.get(currentResult);
        for (int i = 0; i < resultFields.size(); i++) {
            OutputField f = (OutputField) resultFields.get(i);
            ColumnDescriptor cell = new ColumnDescriptor(f.getName(), f.getLength(), f.getType(), f.getLength(),
                            f.getDecimals(), 0, true);
            cell.setLabel(external(f.getType(), i < values.length ? values[i] : ""));
            fields.add(cell);
        }
        return fields;
    }

    // The variants of the query's report, from the variant directory VARID. The report is named
    // AQ<area><user group padded with '=' to 12><query padded with '=' to 14>; the area is ZZ for the global
    // area and depends on the client for the standard area.
    public Vector getVariants() {
        String report = pad(userGroup, 12) + pad(queryName, 14);
        String condition = workspace == GLOBAL_AREA ? "REPORT = '" + quote("AQZZ" + report) + "'"
                        : "REPORT LIKE '" + quote("AQ__" + report) + "' AND REPORT NOT LIKE 'AQZZ%'";
        call(() -> {
            client.setFunctionName("RFC_READ_TABLE");
            client.fetchMetadata();
            client.setParameterValue("QUERY_TABLE", "VARID");
            setRows("FIELDS", new String[][] { { "FIELDNAME", "VARIANT" } });
            Vector lines = RequestUtil.splitWords(condition);
            String[][] options = new String[lines.size()][];
            for (int i = 0; i < options.length; i++) {
                options[i] = new String[] { "TEXT", (String) lines.get(i) };
            }
            setRows("OPTIONS", options);
            client.executeFunction();
        });
        Vector variants = new Vector();
        FixedWidthTable data = client.getTable(tableIndex("DATA"));
        for (int i = 0; i < data.getRowCount(); i++) {
            variants.add(data.getRow(i).stringFor("WA").trim());
        }
        return variants;
    }

    // The connection the client is set up for, without secrets, for the log.
    public String describeConnection() {
        SessionInfo s = client.getConnection();
        String target = !StringUtil.isEmpty(s.getRfcUrl()) ? "RFCUrl=" + s.getRfcUrl()
                        : "Host=" + s.getHost() + ";SystemNumber=" + s.getSystemNumber();
        return target + ";Client=" + s.getClient() + ";User=" + s.getUser() + ";ConnectionType="
                        + s.getConnectionMode();
    }

    // Loads the interface of a query module and sets the query's work area, name and user group.
    private void prepare(String function) {
        client.setFunctionName(function);
        client.fetchMetadata();
        client.setParameterValue("WORKSPACE", workspace == GLOBAL_AREA ? "X" : " ");
        client.setParameterValue("QUERY", queryName);
        client.setParameterValue("USERGROUP", userGroup);
    }

    // SELECTION_TABLE (RSPARAMS): one line per selection line, values of dates and times in internal form.
    private void writeSelections() {
        Vector lines = new Vector();
        for (int i = 0; i < parameters.size(); i++) {
            QueryParameter p = (QueryParameter) parameters.get(i);
            for (int r = 0; r < p.ranges.size(); r++) {
                SelectionRange range = (SelectionRange) p.ranges.get(r);
                boolean pattern = range.option == 8 || range.option == 9;
                lines.add(new String[] { "SELNAME", p.apiName, "KIND", p.kind, "SIGN", range.getSignName(),
                                "OPTION", range.getOptionName(), "LOW", pattern ? range.low : internal(p.type, range.low),
                                "HIGH", internal(p.type, range.high) });
            }
        }
        setRows("SELECTION_TABLE", (String[][]) lines.toArray(new String[0][]));
    }

    // Fills an input table: each row as field name, value, field name, value ...
    private void setRows(String table, String[][] rows) {
        client.selectTable(tableIndex(table));
        client.setRowCount(rows.length);
        for (int r = 0; r < rows.length; r++) {
            client.selectRow(r);
            Vector cells = client.getColumns();
            for (int k = 0; k + 1 < rows[r].length; k += 2) {
                for (int c = 0; c < cells.size(); c++) {
                    ColumnDescriptor cell = (ColumnDescriptor) cells.get(c);
                    if (cell.getName().equals(rows[r][k])) {
                        cell.setDataFromString(rows[r][k + 1]);
                    }
                }
            }
        }
    }

    // List fields from lines of a list description (RSAQLDESC).
    private static void readFields(FixedWidthTable table, Vector fields) {
        for (int i = 0; i < table.getRowCount(); i++) {
            ColumnResultTable row = table.getRow(i);
            fields.add(new OutputField(row.stringFor("FNAME").trim(), typeCode(row.stringFor("FTYP")),
                            row.stringFor("FDESC").trim(), StringUtil.toInt(row.stringFor("FOLEN"), 0),
                            StringUtil.toInt(row.stringFor("FDEC"), 0)));
        }
    }

    // LDATA: the rows as one text cut into lines, each value "LLL:value" (LLL its length), values separated by
    // ',' and rows ended by ';'. Lines lose their trailing blanks on the way, so all but the last are padded
    // back to the line width.
    private void readRows(FixedWidthTable table) {
        int width = table.getColumnLength(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < table.getRowCount(); i++) {
            String line = table.getRow(i).stringFor("WA");
            text.append(line);
            for (int n = line.length(); i + 1 < table.getRowCount() && n < width; n++) {
                text.append(' ');
            }
        }
        Vector values = new Vector();
        int pos = 0;
        while (pos < text.length()) {
            int colon = text.indexOf(":", pos);
            int length = colon < 0 ? -1 : StringUtil.toInt(text.substring(pos, colon), -1);
            if (length < 0 || colon + 1 + length >= text.length()) {
                if (text.substring(pos).trim().isEmpty()) {
                    break;
                }
                throw new ServiceException(802, "Unexpected query data at position " + pos + ".");
            }
            values.add(text.substring(colon + 1, colon + 1 + length));
            char end = text.charAt(colon + 1 + length);
            pos = colon + 2 + length;
            if (end == ';') {
                results.add(values.toArray(new String[0]));
                values.clear();
            } else if (end != ',') {
                throw new ServiceException(802, "Unexpected query data at position " + (pos - 1) + ".");
            }
        }
    }

    private QueryParameter parameter() {
        if (currentParameter < 0 || currentParameter >= parameters.size()) {
            throw new ServiceException(432, "No selection is selected.");
        }
        return (QueryParameter) parameters.get(currentParameter);
    }

    private int tableIndex(String name) {
        for (int i = 0; i < client.getTableCount(); i++) {
            client.selectTable(i);
            if (client.getTableName().equals(name)) {
                return i;
            }
        }
        throw new ServiceException(432, "The function has no table " + name + ".");
    }

    // Runs a step of the RFC client; its error reaches the listener, then the caller.
    private void call(Runnable step) {
        try {
            step.run();
        } catch (ServiceException e) {
            listener.onError(e.getErrorCode(), e.getMessage());
            throw e;
        }
    }

    // The RFC type code (as JCo numbers them) of an ABAP type letter.
    private static int typeCode(String abapType) {
        switch (abapType.trim()) {
            case "D": return 1;
            case "P": return 2;
            case "T": return 3;
            case "X": return 4;
            case "N": return 6;
            case "F": return 7;
            case "I": return 8;
            case "s": return 9;
            case "b": return 10;
            case "a": return 23;
            case "e": return 24;
            case "g": return 29;
            case "y": return 30;
            case "8": return 40;
            default: return 0;
        }
    }

    // A selection value as SAP takes it: dates yyyyMMdd, times HHmmss.
    private static String internal(int type, String value) {
        if (type == 1) {
            return value.trim().replace("-", "");
        }
        if (type == 3) {
            return value.trim().replace(":", "");
        }
        return value;
    }

    // A value of the query data as the driver shows it: dates yyyy-MM-dd and times HH:mm:ss (an initial date
    // is empty), numbers without blanks.
    private static String external(int type, String value) {
        String v = value.trim();
        if (type == 1) {
            return v.length() != 8 || v.equals("00000000") ? "" : v.substring(0, 4) + "-" + v.substring(4, 6) + "-" + v.substring(6);
        }
        if (type == 3) {
            return v.length() != 6 ? v : v.substring(0, 2) + ":" + v.substring(2, 4) + ":" + v.substring(4);
        }
        if (type == 2 || type == 7 || type == 8 || type == 9 || type == 10 || type == 23 || type == 24 || type == 40) {
            return v;
        }
        return value;
    }

    private static String pad(String s, int width) {
        return s.length() >= width ? s : s + "=".repeat(width - s.length());
    }

    private static String quote(String s) {
        return s.replace("'", "''");
    }

    @Override
    public void onLogMessage(String message) {
        listener.onTrace(StringUtil.isEmpty(connectionId) ? message : "[" + connectionId + "] " + message);
    }

    @Override
    public void onMessage(String message) {
        listener.onWarning(message);
    }

    @Override
    public void onStatus(int code, String description) {
        if (code != 0) {
            listener.onWarning(code + ": " + description);
        }
    }

    @Override
    public void onData(byte[] data, String command, String tag, String tid, boolean[] flags) {
        listener.onPacket(data, command, tag, tid, flags);
    }

    // The rows, cells and parameters of a call are read from its tables after the call.
    @Override
    public void onBytes(String table, byte[] row) {
        onPacket(table, row);
    }

    @Override
    public void onTaggedBytes(String table, String column, int type, int scale, byte[] value) {
        onPacket(table + "-" + column, value);
    }

    @Override
    public void onIndexedBytes(String name, int type, int scale, byte[] value) {
        onPacket(name, value);
    }

    private void onPacket(String name, byte[] data) {
        if (data != null) {
            listener.onPacket(data, name, "", connectionId, new boolean[] { false });
        }
    }
}
