package CyvaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class PropertiesParser {
    // Name=value pairs separated by ';'. A value may be quoted with ' or ", doubling the quote inside.
    public static Hashtable<String, String> parse(String connectionString) {
        Hashtable<String, String> result = new Hashtable<>();
        String s = connectionString == null ? "" : connectionString;
        int i = 0;
        while (i < s.length()) {
            int eq = s.indexOf('=', i);
            int semi = s.indexOf(';', i);
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                i = semi < 0 ? s.length() : semi + 1;
                continue;
            }
            String name = s.substring(i, eq).trim();
            int j = eq + 1;
            while (j < s.length() && s.charAt(j) == ' ') {
                j++;
            }
            StringBuilder value = new StringBuilder();
            if (j < s.length() && (s.charAt(j) == '\'' || s.charAt(j) == '"')) {
                char quote = s.charAt(j++);
                while (j < s.length()) {
                    char c = s.charAt(j++);
                    if (c == quote) {
                        if (j < s.length() && s.charAt(j) == quote) {
                            value.append(quote);
                            j++;
                            continue;
                        }
                        break;
                    }
                    value.append(c);
                }
                int end = s.indexOf(';', j);
                i = end < 0 ? s.length() : end + 1;
            } else {
                int end = s.indexOf(';', j);
                value.append(s, j, end < 0 ? s.length() : end);
                i = end < 0 ? s.length() : end + 1;
            }
            if (!name.isEmpty()) {
                result.put(name, value.toString().trim());
            }
        }
        return result;
    }

    // ReportMetadataExceptions as a level (None, Fatal or All); None when not one of them.
    public static ErrorReportLevel parseLevel(PropertySource source) {
        for (ErrorReportLevel level : ErrorReportLevel.values()) {
            if (level.name().equalsIgnoreCase(source.get("ReportMetadataExceptions"))) {
                return level;
            }
        }
        return ErrorReportLevel.None;
    }

    // Cache keys of the metadata kept on the connection (Connection2.getCache()); CLEARCACHE removes them.
    public static final String CACHE_PREFIX = "metadata:";
    private static final String COLUMNS_KEY = CACHE_PREFIX + "columns:";
    private static final String TABLE_KEY = CACHE_PREFIX + "table:";
    private static final String TABLE_LIST_KEY = CACHE_PREFIX + "tablelist";

    // Connection properties that the RFC client reads from the arguments under their script names.
    private static final String[][] CLIENT_SETTINGS = {
            {"Timeout", "timeout"}, {"Logfile", "logfile"}, {"Verbosity", "verbosity"},
            {"ProxyAutoDetect", "proxy_auto"}, {"ProxyServer", "proxy_server"}, {"ProxyPort", "proxy_port"},
            {"ProxyUser", "proxy_user"}, {"ProxyPassword", "proxy_password"}, {"ProxyAuthScheme", "proxy_authscheme"},
            {"FirewallType", "firewall_type"}, {"FirewallServer", "firewall_server"}, {"FirewallPort", "firewall_port"},
            {"FirewallUser", "firewall_user"}, {"FirewallPassword", "firewall_password"}};

    // Copies the connection's timeout (the running statement's), log, proxy and firewall settings into the
    // RFC arguments.
    public static void apply(RfcIterator target, Connection2 conn) throws ConversionException {
        for (String[] setting : CLIENT_SETTINGS) {
            String value = setting[0].equals("Timeout") ? conn.getTimeout() : conn.get(setting[0]);
            if (!StringUtil.isEmpty(value)) {
                target.set(setting[1], value);
            }
        }
    }

    // The columns of a table as LISTCOLUMNS gives them, read once and then kept in the connection's cache.
    public static ColumnDescriptor2[] getColumns(FunctionArguments args, String table) throws ConversionException {
        return getColumns(args, (Connection2) args.getObject("connection"), table);
    }

    public static ColumnDescriptor2[] getColumns(MetadataSource source, String table) throws ConversionException {
        return getColumns(null, (Connection2) source, table);
    }

    private static ColumnDescriptor2[] getColumns(FunctionArguments args, Connection2 conn, String table)
            throws ConversionException {
        if (StringUtil.isEmpty(table)) {
            throw new ConversionException("metadata", "The table name must be specified.");
        }
        String key = COLUMNS_KEY + table.toUpperCase(Locale.ROOT);
        ColumnDescriptor2[] columns = (ColumnDescriptor2[]) conn.getCache().get(key);
        if (columns == null) {
            RfcIterator[] rows = run(args, conn, "sapadoListColumns", "tablename", table);
            columns = new ColumnDescriptor2[rows.length];
            for (int i = 0; i < rows.length; i++) {
                columns[i] = ColumnDescriptor2.fromRow(rows[i], i);
            }
            conn.getCache().put(key, columns);
        }
        return columns.clone();
    }

    // The columns of a table in their order, to find by position or name.
    public static SortKeys getSortKeys(FunctionArguments args, String table) throws ConversionException {
        return new SortKeys(getColumns(args, table));
    }

    public static SortKeys getSortKeys(MetadataSource source, String table) throws ConversionException {
        return new SortKeys(getColumns(source, table));
    }

    // The column of this name (or, failing that, of this SAP field name) in the list, or null.
    public static ColumnDescriptor2 lookupColumn(String name, SortKeys columns) {
        if (columns == null || name == null) {
            return null;
        }
        ColumnDescriptor2 column = columns.find(name);
        for (int i = 0; column == null && i < columns.size(); i++) {
            if (StringUtil.equalsIgnoreCase(TableReadBase.getInternalName(columns.get(i)), name)) {
                column = columns.get(i);
            }
        }
        return column;
    }

    // The table as the table list (LISTVIEWS) shows it, kept in the connection's cache. A table the list
    // does not know gets no attributes, and so is read as a plain SAP table under its own name.
    public static TableMetadata getTableInfo(Connection2 conn, String catalog, String schema, String table)
            throws ConversionException {
        String key = TABLE_KEY + String.valueOf(table).toUpperCase(Locale.ROOT);
        TableMetadata info = (TableMetadata) conn.getCache().get(key);
        if (info == null) {
            RfcIterator row = findTable(run(null, conn, "sapadoListViews", "tables", table), table);
            if (row == null && usesOtherTableNames(conn)) {
                // a label or simple name: look for it in the whole list
                row = findTable(getTableList(conn), table);
            }
            info = TableMetadata.fromRow(table, row);
            conn.getCache().put(key, info);
        }
        return info;
    }

    private static RfcIterator[] getTableList(Connection2 conn) throws ConversionException {
        RfcIterator[] rows = (RfcIterator[]) conn.getCache().get(TABLE_LIST_KEY);
        if (rows == null) {
            rows = run(null, conn, "sapadoListViews", null, null);
            conn.getCache().put(TABLE_LIST_KEY, rows);
        }
        return rows;
    }

    private static boolean usesOtherTableNames(Connection2 conn) {
        String labels = conn.get("UseLabels");
        return conn.getBoolean("UseSimpleNames", false) || StringUtil.isEqual(labels, "Tables")
                || StringUtil.isEqual(labels, "TablesAndColumns");
    }

    private static RfcIterator findTable(RfcIterator[] rows, String table) throws ConversionException {
        for (RfcIterator row : rows) {
            if (StringUtil.equalsIgnoreCase(row.getValue("TableName"), table)) {
                return row;
            }
        }
        for (RfcIterator row : rows) {
            if (StringUtil.equalsIgnoreCase(row.getValue("other:saptablename"), table)) {
                return row;
            }
        }
        return null;
    }

    // Removes the metadata kept on the connection; the next request reads SAP again.
    public static void clearCache(Connection2 conn) {
        conn.getCache().keySet().removeIf(k -> k.startsWith(CACHE_PREFIX));
    }

    // The result names of the query's calls of this aggregate (its alias, else its name), such as "count".
    public static List<String> getAggregateColumns(String function, QueryRequest query) {
        List<String> names = new ArrayList<>();
        SelectStatement select = query == null ? null : query.getSelect();
        if (select == null || select.getColumns() == null) {
            return names;
        }
        for (Expression column : select.getColumns()) {
            if (column instanceof FunctionCall && StringUtil.equalsIgnoreCase(column.getName(), function)) {
                names.add(column.hasAlias() ? column.getAlias() : column.getName());
            }
        }
        return names;
    }

    // Sets the row count under each count column of the query, or under "Count" when it names none.
    public static void writeCounts(List<String> columns, String count, RfcIterator target) throws ConversionException {
        if (columns == null || columns.isEmpty()) {
            target.set("Count", count);
            return;
        }
        for (String column : columns) {
            target.set(column, count);
        }
    }

    // The kind of a side of a WHERE comparison pushed to SAP: a literal's kind, an IN list, a column, a formula.
    public enum ValueType {
        STRING, NUMBER, BOOLEAN, NULL, DATETIME, LIST, COLUMN, FORMULA
    }

    // The literal as an operand: its kind and its text.
    public static Operand resolveValue(Literal literal, Operand operand) {
        operand.setType(literal.getType() == null ? ValueType.NULL : ValueType.valueOf(literal.getType().name()));
        operand.setValue(literal.getValue());
        return operand;
    }

    // The IN list as an operand: the texts of its values, which must be literals.
    public static Operand resolveValue(ValueList list, Operand operand) throws ConversionException {
        operand.setType(ValueType.LIST);
        operand.listValues.clear();
        for (Expression value : list.getValues()) {
            if (!(value instanceof Literal)) {
                throw new ConversionException("sql", "An IN list sent to SAP can hold only constant values.");
            }
            operand.listValues.add(((Literal) value).getValue());
        }
        return operand;
    }

    // Runs a metadata operation, in the caller's run when there is one, and returns the items it pushed.
    private static RfcIterator[] run(FunctionArguments args, Connection2 conn, String operation, String name, String value)
            throws ConversionException {
        if (args != null) {
            RfcIterator input = args.createItem();
            if (name != null) {
                input.set(name, value);
            }
            return args.query(operation, input);
        }
        return conn.operation(operation, null, conn.getContext(), name, value).toArray(new RfcIterator[0]);
    }
}
