package CyvaRix;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

// The driver's connection: its properties from the connection string, its log, and what it keeps
// between operations (metadata cache, state store).
public class Connection2 implements MetadataSource {
    // Flag: the connection logs to a file.
    public static final int LOG_TO_FILE = 1024;
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String connectionString;
    private final String name = "Connection" + COUNT.incrementAndGet();
    private final String guid = UUID.randomUUID().toString();
    private final Map<String, Object> cache = new HashMap<>();
    private final ConnectionContext context = new ConnectionContext();
    private final Logger2 logger;
    private String activity = "";

    // The properties of the connection string, else the defaults of the property catalog.
    public Connection2(String connectionString) throws Exception {
        this.connectionString = connectionString;
        properties.putAll(ConnectionPropertyMetadata2.instance.getDefaults());
        properties.remove("Timeout"); // only a Timeout given: else the statement's query timeout holds
        properties.putAll(PropertiesParser.parse(connectionString));
        logger = new Logger2(get("Logfile"), getInt("Verbosity", 1));
        context.put("connection", this);
    }

    // Runs a statement: EXEC/CALL and queries through the engine.
    public ResultSource executeQuery(String sql, Object[] parameters) throws Exception {
        QueryRequest request = QueryRequest.parse(sql, ParserContext.defaults());
        return ProviderRegistry.createEngine(context, EngineMode.RECORD).execute(request, parameters);
    }

    // Runs a statement whose SAP calls wait at most the timeout in seconds (0: the connection's Timeout).
    public ResultSource executeQuery(String sql, Object[] parameters, int timeout) throws Exception {
        statementTimeout = timeout;
        try {
            return executeQuery(sql, parameters);
        } finally {
            statementTimeout = 0;
        }
    }

    private int statementTimeout;

    public String getTimeout() {
        return statementTimeout > 0 ? Integer.toString(statementTimeout) : get("Timeout");
    }

    // Runs an operation of the provider by name with the arguments (name, value, ...; a null value is left
    // out), the query as its "query" variable and the state store; returns copies of the items it pushed.
    public java.util.List<RfcIterator> operation(String name, QueryRequest query, ConnectionContext statestore,
                                                 String... arguments) throws ConversionException {
        Map<String, Object> variables = new HashMap<>();
        variables.put("connection", this);
        variables.put("statestore", statestore);
        variables.put("query", query);
        ItemWrapper args = new ItemWrapper(new ItemData());
        for (int i = 0; i + 1 < arguments.length; i += 2) {
            if (arguments[i + 1] != null) {
                args.set(arguments[i], arguments[i + 1]);
            }
        }
        java.util.List<RfcIterator> items = new java.util.ArrayList<>();
        new ExecutionContext(connectionString, variables).call(name, args.getData(),
                (ctx, item) -> items.add(new ItemWrapper(ItemData.copy(item, true))), null, null);
        return items;
    }

    private java.util.List<RfcIterator> operation(String name, String... arguments) throws ConversionException {
        return operation(name, null, new ConnectionContext(), arguments);
    }

    public void setAutoCommit(boolean autoCommit) throws ConversionException {
        operation("sapadoTransaction", "Verb", "SETAUTOCOMMIT", "AutoCommit", Boolean.toString(autoCommit));
    }

    public boolean getAutoCommit() throws ConversionException {
        java.util.List<RfcIterator> items = operation("sapadoTransaction", "Verb", "GETAUTOCOMMIT");
        return items.isEmpty() || StringUtil.toBoolean(items.get(0).getValue("autocommit"), true);
    }

    public void commit() throws ConversionException {
        operation("sapadoTransaction", "Verb", "COMMIT");
    }

    public void rollback() throws ConversionException {
        operation("sapadoTransaction", "Verb", "ROLLBACK");
    }

    // Ends an open transaction without its changes, and closes what the connection kept open (streaming).
    public void close() throws Exception {
        if (!getAutoCommit()) {
            rollback();
            setAutoCommit(true);
        }
        getAttributes().closeAll();
    }

    // A JDBC metadata column: its name, type, and how an item of the listing gives its value.
    private interface Value {
        Object of(RfcIterator item) throws ConversionException;
    }

    private static Object[] column(String name, int type, Value value) {
        return new Object[] { name, type, value };
    }

    private static Value attribute(String name) {
        return item -> item.getValue(name);
    }

    private static Value constant(Object value) {
        return item -> value;
    }

    private static Value jdbcType(String attribute) {
        return item -> DataTypes.fromName(item.getValue(attribute));
    }

    private static Value number(String attribute) {
        return item -> StringUtil.toInt(item.getValue(attribute), 0);
    }

    // The size of a column or parameter as ColumnDescriptor2 gives it: ColumnSize, else its precision, else by type.
    private static Value size() {
        return item -> ColumnDescriptor2.fromRow(item, 0).getColumnSize();
    }

    // The items of a listing whose name matches the JDBC pattern (% and _), as rows of the columns.
    private static ResultSource metadata(java.util.List<RfcIterator> items, String pattern, String nameAttribute,
                                         Object[]... columns) throws ConversionException {
        ColumnDescriptor2[] descriptors = new ColumnDescriptor2[columns.length];
        for (int i = 0; i < columns.length; i++) {
            descriptors[i] = new ColumnDescriptor2((String) columns[i][0], (Integer) columns[i][1], i);
        }
        java.util.regex.Pattern like = pattern == null ? null
                : java.util.regex.Pattern.compile(("\\Q" + pattern + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                java.util.regex.Pattern.CASE_INSENSITIVE);
        java.util.List<Object[]> rows = new java.util.ArrayList<>();
        for (RfcIterator item : items) {
            String name = item.getValue(nameAttribute);
            if (like != null && (name == null || !like.matcher(name).matches())) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = ((Value) columns[i][2]).of(item);
            }
            rows.add(row);
        }
        return new RecordSet(descriptors, rows);
    }

    private static final int S = java.sql.Types.VARCHAR;
    private static final int I = java.sql.Types.INTEGER;

    public ResultSource getTables(String tablePattern) throws ConversionException {
        return metadata(operation("sapadoListViews"), tablePattern, "TableName",
                column("TABLE_CAT", S, attribute("BaseCatalogName")), column("TABLE_SCHEM", S, attribute("BaseSchemaName")),
                column("TABLE_NAME", S, attribute("TableName")), column("TABLE_TYPE", S, attribute("TableType")),
                column("REMARKS", S, attribute("Description")));
    }

    public ResultSource getColumns(String table, String columnPattern) throws ConversionException {
        return metadata(operation("sapadoListColumns", "TableName", table), columnPattern, "ColumnName",
                column("TABLE_CAT", S, constant(getCatalog())), column("TABLE_SCHEM", S, constant(getSchema())),
                column("TABLE_NAME", S, constant(table)), column("COLUMN_NAME", S, attribute("ColumnName")),
                column("DATA_TYPE", I, jdbcType("DataTypeName")), column("TYPE_NAME", S, attribute("DataTypeName")),
                column("COLUMN_SIZE", I, size()), column("DECIMAL_DIGITS", I, number("NumericScale")),
                column("REMARKS", S, attribute("Description")),
                column("IS_NULLABLE", S, item -> StringUtil.toBoolean(item.getValue("IsNullable"), true) ? "YES" : "NO"));
    }

    public ResultSource getProcedures(String procedurePattern) throws ConversionException {
        java.util.List<RfcIterator> items = operation("sapadoListProcedures");
        for (String name : ProviderRegistry.procedures()) {
            ItemWrapper own = new ItemWrapper(new ItemData());
            own.set("ProcedureName", name);
            own.set("BaseCatalogName", getCatalog());
            own.set("BaseSchemaName", getSchema());
            items.add(own);
        }
        return metadata(items, procedurePattern, "ProcedureName",
                column("PROCEDURE_CAT", S, attribute("BaseCatalogName")), column("PROCEDURE_SCHEM", S, attribute("BaseSchemaName")),
                column("PROCEDURE_NAME", S, attribute("ProcedureName")), column("REMARKS", S, attribute("Description")),
                column("PROCEDURE_TYPE", I, constant(java.sql.DatabaseMetaData.procedureResultUnknown)));
    }

    // COLUMN_TYPE from the parameter's direction: IN, INOUT, OUT, or a column of the result.
    public ResultSource getProcedureColumns(String procedure, String columnPattern) throws ConversionException {
        return metadata(operation("sapadoListProcedureParameters", "ProcedureName", procedure), columnPattern, "ParameterName",
                column("PROCEDURE_CAT", S, attribute("BaseCatalogName")), column("PROCEDURE_SCHEM", S, attribute("BaseSchemaName")),
                column("PROCEDURE_NAME", S, attribute("ProcedureName")), column("COLUMN_NAME", S, attribute("ParameterName")),
                column("COLUMN_TYPE", I, item -> {
                    String direction = String.valueOf(item.getValue("Direction")).toUpperCase();
                    return direction.equals("IN") ? java.sql.DatabaseMetaData.procedureColumnIn
                            : direction.equals("INOUT") ? java.sql.DatabaseMetaData.procedureColumnInOut
                            : direction.equals("OUT") ? java.sql.DatabaseMetaData.procedureColumnOut
                            : java.sql.DatabaseMetaData.procedureColumnResult;
                }),
                column("DATA_TYPE", I, jdbcType("DataTypeName")), column("TYPE_NAME", S, attribute("NativeType")),
                column("PRECISION", I, size()), column("LENGTH", I, size()), column("SCALE", I, number("NumericScale")),
                column("REMARKS", S, attribute("Description")));
    }

    public String getConnectionString() {
        return connectionString;
    }

    @Override
    public String get(String property) {
        return properties.get(property);
    }

    public boolean getBoolean(String property, boolean defaultValue) {
        return StringUtil.toBoolean(get(property), defaultValue);
    }

    public int getInt(String property, int defaultValue) {
        return StringUtil.toInt(get(property), defaultValue);
    }

    public String getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }

    // The SAP system the connection reaches: its RFC URL, else host, system number and client.
    public String getSystemId() {
        if (!StringUtil.isEmpty(get("RFCUrl"))) {
            return get("RFCUrl");
        }
        return get("Host") + "_" + get("SystemNumber") + "_" + get("Client");
    }

    public boolean hasFlag(int flag) {
        return flag == LOG_TO_FILE && !StringUtil.isEmpty(get("Logfile"));
    }

    public Map<String, Object> getCache() {
        return cache;
    }

    public ConnectionContext getContext() {
        return context;
    }

    // What the connection keeps across operations under a key: its SAP transaction, its streaming resources.
    private final TransactionRegistry attributes = new TransactionRegistry();

    public TransactionRegistry getAttributes() {
        return attributes;
    }

    // The parameters of a procedure (function module), from LISTPROCEDUREPARAMETERS.
    public ParamInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws ConversionException {
        return ParamInfo.load(this, procedure);
    }

    // Connected once SAP has answered RFC_PING with the connection's logon (the operations log on by themselves).
    private boolean connected;
    private final DirectStatementExecutor statementExecutor = new DirectStatementExecutor();

    public boolean isConnected() {
        return connected;
    }

    public void connect() throws Exception {
        executeQuery("EXEC RFC_PING", null);
        connected = true;
    }

    public void disconnect() throws Exception {
        close();
        connected = false;
    }

    public boolean getOption(DriverOption option, boolean defaultValue) {
        return getBoolean(option.name(), defaultValue);
    }

    public ObjectTypes getObjectTypes() {
        return new ObjectTypes();
    }

    // The tables of the listing (LISTVIEWS) as records of the types.
    public TableRecord[] getTables(String catalog, String schemaPattern, String tableTypes, String[] types,
                                   MetadataOptions options) throws Exception {
        return TableRecord.list(this, getTables((String) null), catalog, schemaPattern, tableTypes, types, options);
    }

    // The columns of the table (LISTCOLUMNS).
    public ColumnMetadata[] getColumns(String catalog, String schema, String table) throws ConversionException {
        SystemTable system = SystemTable.find(schema, table);
        if (system != null) {
            return ColumnReader.readColumns(system.getColumns());
        }
        return ColumnReader.readColumns(PropertiesParser.getColumns(this, table));
    }

    // The table's columns that LISTCOLUMNS gives References (its DD05Q foreign keys).
    public ForeignKeyRecord[] getForeignKeys(String catalog, String schema, String table) throws ConversionException {
        return ForeignKeyRecord.list(table, operation("sapadoListColumns", "TableName", table));
    }

    public PrivilegeList getPrivileges(String catalog, String schemaPattern, String tablePattern, boolean includeViews)
            throws Exception {
        return new PrivilegeList(this, catalog, schemaPattern, tablePattern, includeViews);
    }

    public DirectStatementExecutor getStatementExecutor() {
        return statementExecutor;
    }

    // The connection's temporary tables (NAME#TEMP), passed by name as table arguments of procedure calls.
    public SapDestination getDestination() {
        return destination;
    }
    private final SapDestination destination = new SapDestination();

    // The archive of profile resources the connection was opened with: the driver's connections have none.
    public ProfileArchive getProfileArchive() {
        return null;
    }

    public Logger2 getLogger() {
        return logger;
    }

    public int getLogLevel() {
        return logger.getVerbosity();
    }

    // The catalog and schema the driver shows the SAP tables under.
    public String getCatalog() {
        return StringUtil.defaultIfEmpty(get("Catalog"), "CData");
    }

    public String getSchema() {
        return StringUtil.defaultIfEmpty(get("Schema"), "SAPERP");
    }

    // What the connection is doing now, such as ("createschema", "CreateSchema").
    public void setActivity(String kind, String operation) {
        activity = kind + ":" + operation;
        logger.log(3, MessageKeys.SAP, "Activity " + activity);
    }
}
