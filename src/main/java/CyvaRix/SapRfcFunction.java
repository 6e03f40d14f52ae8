/*
 * Holds the state of one remote function call and its connection. SessionInfo carries the
 * connection settings, three Vectors of FunctionField carry request, response and changing
 * parameters, and a Vector of FixedWidthTable carries table data, walked with a table and row
 * cursor. Named settings are read and written through processProperty, with bare entries reading a
 * value and other entries setting it. connect, generateSsoTicket and callFunction all end in
 * JCoConnector, and the call receives the parameter vectors, the tables and the transaction state
 * together. resetState clears this shared state and restores its defaults. Several protected and
 * public methods are empty hooks that do nothing unless a subclass overrides them.
 */
package CyvaRix;

import java.util.Properties;
import java.util.Vector;

public class SapRfcFunction extends ConfigBase implements TableRegistry
{
    /**
     * Shared zero-length result that getRowBytes returns when the cursor does not point at a valid
     * row, so that case needs no new array.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * Assigned once in the static initializer, and copied into converter by every constructor
     * call.
     */
    protected static final ValueConverter DEFAULT_CONVERTER;
    /**
     * Read and set through the ParseTables property; fetchFunctionInfo forces it to true for the
     * duration of the lookup and then restores the saved value.
     */
    private boolean parseTables;
    /**
     * Index into tables of the selected table, or -1 when none is selected; methods that use it
     * check it first with checkCurrentTable.
     */
    protected int currentTable;
    /**
     * Selected row of the current table, or -1; with -1, getColumns describes the table's column
     * layout instead of one row.
     */
    protected int currentRow;
    /**
     * Seconds; resetState restores 60.
     */
    private int timeout;
    private String charset;
    /**
     * Supplies the connection mode that connect, generateSsoTicket, getProtocolName and
     * applyConnectionMode switch on, plus the server and SNC settings that processProperty
     * exposes.
     */
    protected SessionInfo connection;
    protected BufferPool bufferPool;
    /**
     * Elements are FixedWidthTable; their positions are the indexes used by selectTable, getTable
     * and FunctionField.tableIndex.
     */
    protected Vector tables;
    protected Vector requestParams;
    protected Vector responseParams;
    protected Vector changingParams;
    /**
     * Only 0 or 1, enforced by setTransactionMode; handed to JCoConnector.invokeFunction on every
     * call.
     */
    protected int transactionMode;
    protected HexBuffer transactionId;
    protected String destination;
    /**
     * -1 until the IntType property sets 0 or 1; copied into each table that resizeTables or
     * loadFunctionInterface creates, and into each ColumnDescriptor that getColumns builds.
     */
    protected int intType;
    protected boolean nonUnicodeMode;
    protected boolean includeColumnStr;
    /**
     * Number of table-class parameters, passed to invokeFunction alongside tables.
     */
    protected int tableParamCount;
    public ValueConverter converter;
    protected boolean includeTableRowData;
    /**
     * Chooses which form of id getSessionId builds.
     */
    protected boolean limitDestinationCount;
    private boolean streamReadTableCallback;
    private boolean streamReadTableEndOfProcessing;
    private int streamReadTableRowWidth;
    /**
     * Derived from streamReadTableRowWidth by updateStreamCallbackName; the
     * StreamReadTableCallbackFunction property can only read it.
     */
    private String streamReadTableCallbackFunction;
    /**
     * primaryHandle and secondaryHandle are passed to releaseHandle on every reset; extraHandle is
     * not.
     */
    protected Object primaryHandle;
    protected Object secondaryHandle;
    protected Object extraHandle;
    /**
     * Non-null means connected: isConnected tests it, connectJCo fails when it is still null after
     * JCoConnector.connect, and disconnectJCo clears it.
     */
    public Object jcoDestination;
    String destinationName;
    protected Object jcoFunction;
    /**
     * Set once the JCo class probe in ensureJcoLoaded succeeds, so the probe runs only until it
     * first succeeds.
     */
    private boolean jcoLoaded;
    /**
     * Appended to the id only when limitDestinationCount is true.
     */
    private String sessionSuffix;
    
    /**
     * Two id schemes: with limitDestinationCount, the id is derived from the connection properties
     * plus sessionSuffix, so two instances whose properties hash and iterate alike and whose
     * suffix matches get the same id; otherwise the id includes this instance's hashCode().
     */
    public String getSessionId() {
        if (this.limitDestinationCount) {
            final Properties props = JCoConnector.dataProvider.buildProperties(this, false);
            final java.util.Iterator<Object> cur = props.keySet().iterator();
            // Accumulates one segment per property, starting from the empty string.
            String curKey = "";
            while (cur.hasNext()) {
                final Object key = cur.next();
                // Example: a single property A=B adds "_" + 65 + "_" + 66, since "A".hashCode() is
                // 65 and "B".hashCode() is 66, giving "_65_66"; the result depends on the order
                // the key set iterates in.
                curKey = String.valueOf(curKey) + "_" + key.hashCode() + "_" + props.get(key).hashCode();
            }
            // Only the hash of the whole accumulated string enters the id, so its length stays
            // bounded however many properties there are.
            return "SAP-" + curKey.hashCode() + "-" + JCoConnector.identityHex + "-" + this.sessionSuffix;
        }
        return "SAP-" + JCoConnector.identityHex + "-" + this.hashCode();
    }
    
    public String getDestinationName() {
        return this.destinationName;
    }
    
    public void setSessionSuffix(final String suffix) {
        this.sessionSuffix = suffix;
    }
    
    /**
     * Sets every field to its starting value and then runs resetState(false), which clears the
     * collections without disconnecting. Because resetState calls the overridable releaseHandle
     * and onReset hooks, subclass overrides run here before the subclass's own field initializers.
     */
    public SapRfcFunction(final Object nativeConn, final Object parentLink) {
        super(nativeConn, parentLink);
        this.parseTables = true;
        this.currentTable = -1;
        this.timeout = 60;
        this.charset = null;
        this.connection = new SessionInfo();
        this.bufferPool = new BufferPool();
        this.tables = new Vector();
        this.requestParams = new Vector();
        this.responseParams = new Vector();
        this.changingParams = new Vector();
        this.transactionMode = 0;
        this.transactionId = new HexBuffer();
        this.destination = null;
        this.intType = -1;
        this.nonUnicodeMode = false;
        this.includeColumnStr = false;
        this.tableParamCount = 0;
        this.converter = SapRfcFunction.DEFAULT_CONVERTER;
        this.streamReadTableCallbackFunction = "Z_CDATA_STREAM_READ_STR";
        this.primaryHandle = null;
        this.secondaryHandle = null;
        this.extraHandle = null;
        this.jcoDestination = null;
        this.destinationName = null;
        this.jcoFunction = null;
        this.jcoLoaded = false;
        this.sessionSuffix = "";
        this.resetState(false);
        // resetState never touches transactionMode or nonUnicodeMode, so their starting values
        // come only from the constructor.
        this.transactionMode = 0;
        this.nonUnicodeMode = false;
    }
    
    public SessionInfo getConnection() {
        return this.connection;
    }
    
    public Vector getRequestParams() {
        return this.requestParams;
    }
    
    public Vector getResponseParams() {
        return this.responseParams;
    }
    
    public Vector getChangingParams() {
        return this.changingParams;
    }
    
    public void setConnection(final SessionInfo connInfo) {
        this.connection = connInfo;
    }
    
    public void setTimeout(final int timeoutSeconds, final boolean async) {
        this.timeout = timeoutSeconds;
    }
    
    public int getTimeout() {
        return this.timeout;
    }
    
    /**
     * Accepts 0 or 1 and returns 0; any other value throws ServiceException 804 and leaves the
     * current mode in place.
     */
    public int setTransactionMode(final int mode) {
        switch (mode) {
            case 0:
            case 1: {
                this.transactionMode = mode;
                return 0;
            }
            default: {
                throw new ServiceException(804, "Invalid TransactionMode.");
            }
        }
    }
    
    public void setDestination(final String destination) {
        this.destination = destination;
    }
    
    public String getDestination() {
        return this.destination;
    }
    
    public boolean isIncludeColumnStr() {
        return this.includeColumnStr;
    }
    
    public void setIncludeColumnStr(final boolean yes) {
        this.includeColumnStr = yes;
    }
    
    public boolean isParseTables() {
        return this.parseTables;
    }
    
    public boolean isIncludeTableRowData() {
        return this.includeTableRowData;
    }
    
    /**
     * Does no bounds check itself; with currentTable at -1 or past the end, Vector.get throws, so
     * callers test checkCurrentTable first.
     */
    protected FixedWidthTable getCurrentTable() {
        return (FixedWidthTable)this.tables.get(this.currentTable);
    }
    
    protected boolean checkCurrentTable(final boolean quiet) {
        return this.checkTableIndex(this.currentTable, quiet);
    }
    
    /**
     * Valid indexes run from 0 to tables.size() - 1. When quiet, an index outside that range
     * returns false; otherwise it throws ServiceException 432.
     */
    protected boolean checkTableIndex(final int index, final boolean quiet) throws ServiceException {
        if (index >= 0 && index < this.tables.size()) {
            return true;
        }
        if (!quiet) {
            throw new ServiceException(432, "Invalid Table Index (out of bounds).");
        }
        return false;
    }
    
    public int getTableCount() {
        return this.tables.size();
    }
    
    /**
     * Returns "" rather than throwing when no valid table is selected.
     */
    public String getTableName() {
        if (this.checkCurrentTable(true)) {
            return this.getCurrentTable().getRowName();
        }
        return "";
    }
    
    /**
     * Checks only that index is below the table count before reading the Vector.
     */
    public FixedWidthTable getTable(final int index) {
        if (index < this.getTableCount()) {
            return (FixedWidthTable)this.tables.elementAt(index);
        }
        throw new ServiceException(432, "Invalid Table Index (out of bounds).");
    }
    
    public void setTableCount(final int count) {
        this.resizeTables(count, false);
    }
    
    /**
     * Shrinking truncates the Vector, dropping tables from the end, and keeps the rest untouched.
     * Growing appends fresh tables configured from the current unicode and intType and the given
     * binary flag; for example, going from 2 to 5 appends 3. Tables that already exist keep their
     * old settings.
     */
    protected void resizeTables(final int newCount, final boolean binary) {
        if (newCount <= this.tables.size()) {
            this.tables.setSize(newCount);
        }
        else {
            int toAdd = newCount - this.tables.size();
            while (toAdd-- > 0) {
                final FixedWidthTable newTable = new FixedWidthTable();
                newTable.setUnicode(this.unicode);
                newTable.setIntType(this.intType);
                newTable.setBinary(binary);
                this.tables.addElement(newTable);
            }
        }
    }
    
    /**
     * Validation throws 432 before the cursor moves, so a bad index leaves the selection as it
     * was. currentTable is assigned before getRowCount runs, so the row cursor starts at 0 when
     * the new table has rows and at -1 when it is empty.
     */
    public void selectTable(final int index) {
        this.checkTableIndex(index, false);
        this.currentTable = index;
        this.currentRow = ((this.getRowCount() > 0) ? 0 : -1);
    }
    
    public void setCharset(final String charset) {
        this.charset = charset;
    }
    
    public String getCharset() {
        return this.charset;
    }
    
    /**
     * Only validates: it needs a valid current table and a row index that the table's
     * checkRowIndex accepts, and it never changes currentRow; selectRow does the assignment.
     */
    public void setCurrentRow(final int row) {
        this.checkCurrentTable(false);
        this.getCurrentTable().checkRowIndex(row);
    }
    
    public void setRowCount(final int rowCount) {
        this.checkCurrentTable(false);
        this.getCurrentTable().setRowCount(rowCount);
    }
    
    /**
     * -1 skips validation, so a row selection can always be cleared, which switches getColumns to
     * the table layout.
     */
    public void selectRow(final int row) {
        if (row != -1) {
            this.setCurrentRow(row);
        }
        this.currentRow = row;
    }
    
    /**
     * 0 when no valid table is selected.
     */
    public int getRowCount() {
        if (this.checkCurrentTable(true)) {
            return this.getCurrentTable().getRowCount();
        }
        return 0;
    }
    
    /**
     * Any ServiceException raised while validating the table or row yields EMPTY_BYTES instead of
     * propagating.
     */
    public byte[] getRowBytes() {
        try {
            this.setCurrentRow(this.currentRow);
        }
        catch (ServiceException e) {
            return SapRfcFunction.EMPTY_BYTES;
        }
        return this.getCurrentTable().getRowData(this.currentRow, this);
    }
    
    /**
     * With no row selected, builds one ColumnDescriptor per column from the table's metadata,
     * using this instance's intType and unicode, and returns an empty Vector when no table is
     * selected. With a row selected, it validates the row, which throws if it is invalid, and
     * returns that row's own columns.
     */
    public Vector getColumns() {
        if (this.currentRow == -1) {
            final Vector result = new Vector();
            if (this.checkCurrentTable(true)) {
                final FixedWidthTable table = this.getCurrentTable();
                for (int j = 0; j < table.getColumnCount(); ++j) {
                    result.add(new ColumnDescriptor(table.getColumnName(j), table.getColumnLength(j), table.getColumnType(j), this.intType, table.getColumnDecimals(j), table.getColumnOffset(j), this.unicode));
                }
            }
            return result;
        }
        this.setCurrentRow(this.currentRow);
        return this.getCurrentTable().getRow(this.currentRow).getColumns();
    }
    
    /**
     * Empty hook: onRawData, onRawRow and onRawTable do nothing at this level.
     */
    public void onRawData(final String function, final byte[] data) {
    }
    
    public void onRawRow(final String function, final String table, final int op, final int index, final byte[] row) {
    }
    
    public void onRawTable(final String function, final int op, final int paramIndex, final byte[] tableData) {
    }
    
    // Per-row, per-cell and per-parameter events of a call; StreamQuery forwards them to its listener.
    public void logBytes(final String table, final byte[] row) {
    }
    
    public void logTaggedBytes(final String table, final String column, final int type, final int scale, final byte[] value) {
    }
    
    public void logIndexedBytes(final String name, final int type, final int scale, final byte[] value) {
    }
    
    /**
     * True only between a connectJCo that leaves jcoDestination set and the next disconnectJCo.
     */
    public boolean isConnected() {
        return this.jcoDestination != null;
    }
    
    /**
     * applyConnectionMode runs first so that autoCommit and unicode match the mode. Only mode 4
     * proceeds, to connectJCo; every other mode throws ServiceException -1.
     */
    public void connect() {
        this.applyConnectionMode();
        switch (this.connection.getConnectionMode()) {
            case 4: {
                this.connectJCo();
                return;
            }
            default: {
                throw new ServiceException(-1, "Invalid connection type. Only SOAP and Java Connector are supported on this platform.");
            }
        }
    }
    
    /**
     * Same mode rule as connect: only mode 4 reaches requestSsoTicketJCo. A bare read of the
     * GetSSOTicket property also lands here.
     */
    public void generateSsoTicket() {
        this.applyConnectionMode();
        switch (this.connection.getConnectionMode()) {
            case 4: {
                this.requestSsoTicketJCo();
                return;
            }
            default: {
                throw new ServiceException(-1, "Invalid connection type. Only Java Connector are supported to generate SSO ticket.");
            }
        }
    }
    
    /**
     * Returns at once when jcoDestination is null, so calling it while not connected is harmless.
     */
    public void disconnect() {
        this.disconnectJCo();
    }
    
    /**
     * reset() disconnects first, but only in mode 4; reset(false) keeps any connection and clears
     * the rest.
     */
    public int reset() {
        return this.resetState(true);
    }
    
    public int reset(final boolean disconnect) {
        return this.resetState(disconnect);
    }
    
    /**
     * The mode check must read the connection before connection.reset() runs below, or a mode-4
     * connection would not be seen and would stay open. Cursors return to -1 and the defaults are
     * restored after the onReset hook. intType, charset, destination, transactionMode,
     * nonUnicodeMode, includeColumnStr, converter and sessionSuffix are left unchanged.
     */
    private int resetState(final boolean disconnect) {
        if (disconnect && this.getConnection().getConnectionMode() == 4) {
            this.disconnect();
        }
        this.connection.reset();
        this.bufferPool.clear();
        this.tables.clear();
        this.responseParams.clear();
        this.requestParams.clear();
        this.changingParams.clear();
        this.currentTable = -1;
        this.currentRow = -1;
        this.transactionId.clear();
        this.releaseHandle(this.primaryHandle);
        this.releaseHandle(this.secondaryHandle);
        this.onReset();
        this.parseTables = true;
        this.timeout = 60;
        this.tableParamCount = 0;
        // This assignment is what gives includeTableRowData its default of true, since the field
        // has no initializer and the constructor reaches it through resetState.
        this.includeTableRowData = true;
        this.limitDestinationCount = false;
        this.streamReadTableCallback = false;
        this.streamReadTableEndOfProcessing = false;
        this.streamReadTableRowWidth = 0;
        this.streamReadTableCallbackFunction = "Z_CDATA_STREAM_READ_STR";
        return 0;
    }
    
    /**
     * The short form is used for the fixed FUNCNAME and NONE_UNICODE_LENGTH inputs of the
     * interface lookup; the long form also records table, type, decimals, length, description and
     * the optional flag.
     */
    protected void addRequestParam(final String name, final String value, final int type) {
        this.requestParams.addElement(new FunctionField(name, value, type));
    }
    
    protected void addRequestParam(final String name, final String value, final String table, final int type, final int decimals, final int length, final String desc, final boolean optional) {
        this.requestParams.addElement(new FunctionField(name, value, table, type, decimals, length, desc, optional));
    }
    
    protected void addResponseParam(final String name, final String value, final String table, final int type, final int decimals, final int length, final String desc, final boolean optional) {
        this.responseParams.addElement(new FunctionField(name, value, table, type, decimals, length, desc, optional));
    }
    
    /**
     * Maps mode 3 to SOAP and mode 4 to JCo, and any other mode to Unknown; it is used only in the
     * log messages of fetchFunctionInfo.
     */
    protected String getProtocolName() {
        final int connType = this.connection.getConnectionMode();
        if (connType == 3) {
            return "SOAP";
        }
        if (connType == 4) {
            return "JCo";
        }
        return "Unknown";
    }
    
    /**
     * The finally block restores parseTables even when the lookup throws. Mode 3 builds the
     * interface by calling RFC_GET_FUNCTION_INTERFACE through loadFunctionInterface, with input
     * true, so import parameters become request fields; any other mode asks JCoConnector directly.
     */
    public void fetchFunctionInfo(final String name, final boolean optionalParams) {
        final boolean saveParse = this.parseTables;
        try {
            this.parseTables = true;
            final String protocol = this.getProtocolName();
            this.logProcessMessage("Start get function info using " + protocol + ".");
            if (this.connection.getConnectionMode() == 3) {
                this.loadFunctionInterface(name, true, optionalParams);
            }
            else {
                this.fetchFunctionInfoJCo(name);
            }
            this.logProcessMessage("Get function info done using " + protocol + ".");
        }
        finally {
            this.parseTables = saveParse;
        }
    }
    
    /**
     * Every call goes through callFunctionJCo whatever the connection mode; it returns 0 once
     * invokeFunction returns.
     */
    public int callFunction(final String name, final boolean maskSecure, final boolean bwo) {
        return this.callFunctionJCo(name);
    }
    
    /**
     * Each branch matches one name. A bare entry returns the current value as text; any other
     * entry stores the new value and returns "". Names that no branch matches fall through to
     * ConfigBase.processProperty.
     */
    @Override
    protected String processProperty(final IniEntry entry) {
        if (entry.matchesName("ParseTables")) {
            if (entry.isBare()) {
                return this.parseTables ? "True" : "False";
            }
            this.parseTables = entry.getBoolean();
            return "";
        }
        else if (entry.matchesName("IntType")) {
            if (entry.isBare()) {
                return new StringBuilder(String.valueOf(this.intType)).toString();
            }
            // Only 0 and 1 are accepted; anything else throws 816 and keeps the old value. Tables
            // that already exist keep the intType they were built with.
            final int val = entry.getInt();
            if (val == 0 || val == 1) {
                this.intType = val;
                return "";
            }
            throw new ServiceException(816, "Invalid int type value.");
        }
        else {
            if (entry.matchesName("MessageServer")) {
                if (entry.isBare()) {
                    return this.connection.getMessageServer();
                }
                this.connection.setMessageServer(entry.getValue());
                return "";
            }
            else if (entry.matchesName("MessageServerService")) {
                if (entry.isBare()) {
                    return this.connection.getMessageServerService();
                }
                this.connection.setMessageServerService(entry.getValue());
                return "";
            }
            else if (entry.matchesName("SystemID")) {
                if (entry.isBare()) {
                    return this.connection.getSystemId();
                }
                this.connection.setSystemId(entry.getValue());
                return "";
            }
            else if (entry.matchesName("Group")) {
                if (entry.isBare()) {
                    return this.connection.getGroup();
                }
                this.connection.setGroup(entry.getValue());
                return "";
            }
            else if (entry.matchesName("SncName")) {
                if (entry.isBare()) {
                    return this.connection.getSncName();
                }
                this.connection.setSncName(entry.getValue());
                return "";
            }
            else if (entry.matchesName("SncQop")) {
                if (entry.isBare()) {
                    return new StringBuilder(String.valueOf(this.connection.getSncQop())).toString();
                }
                this.connection.setSncQop(entry.getInt());
                return "";
            }
            else if (entry.matchesName("SncMode")) {
                if (entry.isBare()) {
                    return new StringBuilder(String.valueOf(this.connection.isSncMode())).toString();
                }
                this.connection.setSncMode(entry.getBoolean());
                return "";
            }
            else if (entry.matchesName("SncPartnerName")) {
                if (entry.isBare()) {
                    return new StringBuilder(String.valueOf(this.connection.getSncPartnerName())).toString();
                }
                this.connection.setSncPartnerName(entry.getValue());
                return "";
            }
            else if (entry.matchesName("SncLibPath")) {
                if (entry.isBare()) {
                    return this.connection.getSncLibPath();
                }
                this.connection.setSncLibPath(entry.getValue());
                return "";
            }
            else if (entry.matchesName("SncSSO")) {
                if (entry.isBare()) {
                    return new StringBuilder(String.valueOf(this.connection.getSncSso())).toString();
                }
                this.connection.setSncSso(entry.getInt());
                return "";
            }
            else if (entry.matchesName("SSOTicket")) {
                if (entry.isBare()) {
                    return this.connection.getSsoTicket();
                }
                this.connection.setSsoTicket(entry.getValue());
                return "";
            }
            else if (entry.matchesName("GetSSOTicket")) {
                if (entry.isBare()) {
                    this.generateSsoTicket();
                }
                return "";
            }
            else if (entry.matchesName("RequestParamText")) {
                final int index = entry.getIndex();
                if (entry.isBare()) {
                    if (index >= this.requestParams.size()) {
                        return "";
                    }
                    return ((FunctionField)this.requestParams.get(index)).getParamText();
                }
                else {
                    return "";
                }
            }
            else if (entry.matchesName("ResponseParamText")) {
                final int index = entry.getIndex();
                if (entry.isBare()) {
                    if (index >= this.responseParams.size()) {
                        return "";
                    }
                    return ((FunctionField)this.responseParams.get(index)).getParamText();
                }
                else {
                    return "";
                }
            }
            else if (entry.matchesName("ChangingParamText")) {
                final int index = entry.getIndex();
                if (entry.isBare()) {
                    if (index >= this.changingParams.size()) {
                        return "";
                    }
                    return ((FunctionField)this.changingParams.get(index)).getParamText();
                }
                else {
                    return "";
                }
            }
            else if (entry.matchesName("NonUnicodeMode")) {
                if (entry.isBare()) {
                    return new StringBuilder(String.valueOf(this.nonUnicodeMode)).toString();
                }
                this.nonUnicodeMode = entry.getBoolean();
                return "";
            }
            else if (entry.matchesName("IncludeColumnStr")) {
                if (entry.isBare()) {
                    return new StringBuilder(String.valueOf(this.isIncludeColumnStr())).toString();
                }
                this.setIncludeColumnStr(entry.getBoolean());
                return "";
            }
            else if (entry.matchesName("ColumnStr")) {
                final int index = entry.getIndex();
                if (index >= 0 && index < this.getColumns().size()) {
                    final ColumnDescriptor desc = (ColumnDescriptor)this.getColumns().get(index);
                    if (entry.isBare()) {
                        return desc.getLabel();
                    }
                    return "";
                }
                else {
                    return "";
                }
            }
            else if (entry.matchesName("IncludeTableRowData")) {
                if (entry.isBare()) {
                    return this.includeTableRowData ? "True" : "False";
                }
                this.includeTableRowData = entry.getBoolean();
                return "";
            }
            else {
                if (entry.matchesName("X509Cert")) {
                    if (entry.isBare()) {
                        return this.connection.getCertificate();
                    }
                    this.connection.setCertificate(entry.getRawValue());
                    return "";
                }
                else if (entry.matchesName("JcoType")) {
                    if (entry.isBare()) {
                        return this.connection.getJcoType();
                    }
                    this.connection.setJcoType(entry.getRawValue());
                    return "";
                }
                else if (entry.matchesName("LimitDestinationCount")) {
                    if (entry.isBare()) {
                        return this.limitDestinationCount ? "True" : "False";
                    }
                    this.limitDestinationCount = entry.getBoolean();
                    return "";
                }
                else if (entry.matchesName("StreamReadTableCallback")) {
                    if (entry.isBare()) {
                        return this.streamReadTableCallback ? "True" : "False";
                    }
                    this.streamReadTableCallback = entry.getBoolean();
                    return "";
                }
                else if (entry.matchesName("StreamReadTableRowWidth")) {
                    if (entry.isBare()) {
                        return StringUtil.formatWidth(this.streamReadTableRowWidth);
                    }
                    this.streamReadTableRowWidth = entry.getInt();
                    this.updateStreamCallbackName();
                    return "";
                }
                else if (entry.matchesName("StreamReadTableCallbackFunction")) {
                    return this.streamReadTableCallbackFunction;
                }
                else if (entry.matchesName("StreamReadTableEndOfProcessing")) {
                    if (entry.isBare()) {
                        return this.streamReadTableEndOfProcessing ? "True" : "False";
                    }
                    this.streamReadTableEndOfProcessing = entry.getBoolean();
                    return "";
                }
                else if (entry.matchesName("Charset")) {
                    if (entry.isBare()) {
                        return this.charset;
                    }
                    this.charset = entry.getRawValue();
                    return "";
                }
                else if (entry.matchesName("SAPEdition")) {
                    if (entry.isBare()) {
                        return this.connection.getSapEdition();
                    }
                    this.connection.setSapEdition(entry.getRawValue());
                    return "";
                }
                else if (entry.matchesName("CloudServerPort")) {
                    if (entry.isBare()) {
                        return this.connection.getPort() + "";
                    }
                    this.connection.setPort(entry.getInt());
                    return "";
                }
                else {
                    return super.processProperty(entry);
                }
            }
        }
    }
    
    /**
     * Mode 0 gives autoCommit on with unicode off, mode 1 gives both off, and mode 2 gives
     * autoCommit off with unicode on. Any other mode, including 3 and 4, leaves both flags as they
     * are.
     */
    protected void applyConnectionMode() {
        final int newMode = this.connection.getConnectionMode();
        if (newMode == 1) {
            this.autoCommit = false;
            this.unicode = false;
        }
        else if (newMode == 2) {
            this.autoCommit = false;
            this.unicode = true;
        }
        else if (newMode == 0) {
            this.autoCommit = true;
            this.unicode = false;
        }
    }
    
    int toParamType(final char sapType) {
        return FixedWidthTable.typeCodeToId(sapType);
    }
    
    protected void loadFunctionInterface(final String functionName, final boolean input, final boolean optional) {
        this.responseParams.clear();
        this.requestParams.clear();
        this.tables.clear();
        // The lists were cleared just above, so these two fields are the whole input of the lookup
        // call.
        this.addRequestParam("FUNCNAME", functionName, 0);
        this.addRequestParam("NONE_UNICODE_LENGTH", "X", 0);
        final FixedWidthTable interfaceTable = new FixedWidthTable();
        interfaceTable.setBinary(false);
        interfaceTable.setUnicode(this.unicode);
        interfaceTable.setIntType(this.intType);
        interfaceTable.setRowName("PARAMS");
        if (this.unicode) {
            interfaceTable.setLineLength(404);
            interfaceTable.addColumn("PARAMCLASS", 0, 2, 'C');
            interfaceTable.addColumn("PARAMETER", 2, 60, 'C');
            interfaceTable.addColumn("TABNAME", 62, 60, 'C');
            interfaceTable.addColumn("FIELDNAME", 122, 60, 'C');
            interfaceTable.addColumn("EXID", 182, 2, 'C');
            interfaceTable.addColumn("POSITION", 184, 4, 'I');
            interfaceTable.addColumn("OFFSET", 188, 4, 'I');
            interfaceTable.addColumn("INTLENGTH", 192, 4, 'I');
            interfaceTable.addColumn("DECIMALS", 196, 4, 'I');
            interfaceTable.addColumn("DEFAULT", 200, 42, 'C');
            interfaceTable.addColumn("PARAMTEXT", 242, 158, 'C');
            interfaceTable.addColumn("OPTIONAL", 400, 2, 'C');
        }
        else {
            interfaceTable.setLineLength(212);
            interfaceTable.addColumn("PARAMCLASS", 0, 1, 'C');
            interfaceTable.addColumn("PARAMETER", 1, 30, 'C');
            interfaceTable.addColumn("TABNAME", 31, 30, 'C');
            interfaceTable.addColumn("FIELDNAME", 61, 30, 'C');
            interfaceTable.addColumn("EXID", 91, 1, 'C');
            interfaceTable.addColumn("POSITION", 92, 4, 'I');
            interfaceTable.addColumn("OFFSET", 96, 4, 'I');
            interfaceTable.addColumn("INTLENGTH", 100, 4, 'I');
            interfaceTable.addColumn("DECIMALS", 104, 4, 'I');
            interfaceTable.addColumn("DEFAULT", 108, 21, 'C');
            interfaceTable.addColumn("PARAMTEXT", 129, 79, 'C');
            interfaceTable.addColumn("OPTIONAL", 208, 1, 'C');
        }
        // Makes PARAMS the single table the call carries, and selects it.
        this.tableParamCount = 1;
        this.tables.addElement(interfaceTable);
        this.selectTable(0);
        try {
            this.callFunction("RFC_GET_FUNCTION_INTERFACE", true, optional);
        }
        catch (final ServiceException e) {
            // Rethrows with the function name added while keeping the original error code.
            throw new ServiceException(e.getErrorCode(), "Error retrieving function interface: " + functionName + ". (" + e.getMessage() + ").");
        }
        // Reads the PARAMS table back from slot 0; the call is expected to have filled it in
        // place.
        final FixedWidthTable result = (FixedWidthTable)this.tables.elementAt(0);
        if (result == null) {
            throw new ServiceException(508, "Error retrieving function interface.");
        }
        // Clears the lookup's own inputs so that only the discovered parameters remain.
        this.responseParams.clear();
        this.requestParams.clear();
        final Vector paramNames = new Vector();
        final Vector paramTables = new Vector();
        final Vector paramOptionals = new Vector();
        final IntList responseTableParams = new IntList();
        final IntList requestTableParams = new IntList();
        // A null row throws 508, a row whose PARAMCLASS starts with X ends the scan, and a row
        // with an empty EXID is skipped. Rows of any class other than I, E or T are read but
        // ignored.
        for (int i = 0; i < result.getRowCount(); ++i) {
            final ColumnResultTable row = result.getRow(i);
            if (row == null) {
                throw new ServiceException(508, "Error extracting rows from table.");
            }
            char paramClass = row.stringFor("PARAMCLASS").charAt(0);
            if (paramClass == 'X') {
                break;
            }
            final String typeChar = row.stringFor("EXID");
            if (stringLength(typeChar) == 0) {
                continue;
            }
            final int type = this.toParamType(typeChar.charAt(0));
            final String name = row.stringFor("PARAMETER").trim();
            final String table = row.stringFor("TABNAME").trim();
            final int decimals = parseInt(row.stringFor("DECIMALS"));
            final int length = parseInt(row.stringFor("INTLENGTH"));
            final String desc = row.stringFor("PARAMTEXT").trim();
            final boolean opt = StringUtil.matchesFlag(row.stringFor("OPTIONAL").trim(), "X");
            switch (paramClass) {
                case 'I': {
                    if (input) {
                        this.addRequestParam(name, "", table, type, decimals, length, desc, opt);
                        // Remembers the Vector index of each field of type 17 or 5, so that a
                        // table can be attached to it once the scan is done.
                        if (type == 17 || type == 5) {
                            requestTableParams.add(this.requestParams.size() - 1);
                            continue;
                        }
                        continue;
                    }
                    else {
                        this.addResponseParam(name, "", table, type, decimals, length, desc, opt);
                        if (type == 17 || type == 5) {
                            responseTableParams.add(this.responseParams.size() - 1);
                            continue;
                        }
                        continue;
                    }
                }
                case 'E': {
                    if (input) {
                        this.addResponseParam(name, "", table, type, decimals, length, desc, opt);
                        if (type == 17 || type == 5) {
                            responseTableParams.add(this.responseParams.size() - 1);
                            continue;
                        }
                        continue;
                    }
                    else {
                        this.addRequestParam(name, "", table, type, decimals, length, desc, opt);
                        if (type == 17 || type == 5) {
                            requestTableParams.add(this.requestParams.size() - 1);
                            continue;
                        }
                        continue;
                    }
                }
                // Table-class rows become no field; their name, table and optional flag are kept
                // for the table-creation pass below.
                case 'T': {
                    paramNames.addElement(name);
                    paramTables.addElement(table);
                    paramOptionals.addElement(opt);
                    continue;
                }
            }
        }
        // The PARAMS table is dropped only after every row has been read from it.
        this.setTableCount(0);
        // Tables are created in a fixed order: first the T rows, then the response fields, then
        // the request fields. With two T rows and one response field of type 17, that field gets
        // table index 2.
        for (int i = 0; i < paramNames.size(); ++i) {
            this.onParamAdded((String)paramNames.elementAt(i), (String)paramTables.elementAt(i), ((Boolean)paramOptionals.elementAt(i)).booleanValue(), -1);
        }
        for (int i = 0; i < responseTableParams.size(); ++i) {
            // These loops require each onParamAdded call to append exactly one table, since the
            // newest table, at size - 1, is the one bound to the field through tableIndex. A type
            // 17 field gets one row; a type 5 table keeps the row count onParamAdded gave it.
            final FunctionField fld = (FunctionField)this.responseParams.elementAt(responseTableParams.get(i));
            if (fld.getType() == 17 || fld.getType() == 5) {
                this.onParamAdded(fld.getName(), fld.getTableName(), fld.isOptional(), -1);
                final int tableIndex = this.tables.size() - 1;
                final FixedWidthTable tempTable = (FixedWidthTable)this.tables.elementAt(tableIndex);
                if (fld.getType() == 17) {
                    tempTable.setRowCount(1);
                }
                fld.tableIndex = tableIndex;
            }
        }
        for (int i = 0; i < requestTableParams.size(); ++i) {
            final FunctionField fld = (FunctionField)this.requestParams.elementAt(requestTableParams.get(i));
            if (fld.getType() == 17 || fld.getType() == 5) {
                this.onParamAdded(fld.getName(), fld.getTableName(), fld.isOptional(), -1);
                final int tableIndex = this.tables.size() - 1;
                final FixedWidthTable tempTable = (FixedWidthTable)this.tables.elementAt(tableIndex);
                if (fld.getType() == 17) {
                    tempTable.setRowCount(1);
                }
                fld.tableIndex = tableIndex;
            }
        }
        // Counts only the T rows, not the tables added for type 17 or 5 fields.
        this.tableParamCount = paramNames.size();
        // Points the cursor at the first table when any exist; currentRow is left as it was.
        if (this.getTableCount() == 0) {
            this.currentTable = -1;
        }
        else {
            this.currentTable = 0;
        }
    }
    
    protected void onParamAdded(final String paramName, final String tabName, final boolean optional, final int tableIndex) {
    }
    
    protected void releaseHandle(final Object handle) {
    }
    
    protected void onReset() {
    }
    
    /**
     * Does nothing unless the inherited logRawData flag is set; otherwise it logs response,
     * request and changing parameters, then the table layouts, in that order.
     */
    protected void logCall(final String functionName, final String eventName, final int reqType) {
        if (!this.logRawData) {
            return;
        }
        this.logResponseParams(functionName, eventName, reqType);
        this.logRequestParams(functionName, eventName, reqType);
        this.logChangingParams(functionName, eventName, reqType);
        this.logTableParams(functionName, eventName, reqType);
    }
    
    /**
     * Stops at the first field whose getName() is null or the "" literal, compared by reference,
     * so fields after it go unlogged. The response and changing loops follow the same rule.
     */
    protected void logRequestParams(final String functionName, final String eventName, final int reqType) {
        for (int i = 0; i < this.requestParams.size(); ++i) {
            final FunctionField fld = (FunctionField)this.requestParams.get(i);
            if (fld.getName() == "" || fld.getName() == null) {
                break;
            }
            this.logParam(functionName, eventName, reqType, 0, fld);
        }
    }
    
    protected void logResponseParams(final String functionName, final String eventName, final int reqType) {
        for (int i = 0; i < this.responseParams.size(); ++i) {
            final FunctionField fld = (FunctionField)this.responseParams.get(i);
            if (fld.getName() == "" || fld.getName() == null) {
                break;
            }
            this.logParam(functionName, eventName, reqType, 1, fld);
        }
    }
    
    protected void logChangingParams(final String functionName, final String eventName, final int reqType) {
        for (int i = 0; i < this.changingParams.size(); ++i) {
            final FunctionField fld = (FunctionField)this.changingParams.get(i);
            if (fld.getName() == "" || fld.getName() == null) {
                break;
            }
            this.logParam(functionName, eventName, reqType, 2, fld);
        }
    }
    
    /**
     * Logs every table, with one line per column through logTableParam.
     */
    protected void logTableParams(final String functionName, final String eventName, final int reqType) {
        for (int i = 0; i < this.tables.size(); ++i) {
            final FixedWidthTable table = (FixedWidthTable)this.tables.get(i);
            this.logTableParam(functionName, eventName, reqType, table);
        }
    }
    
    /**
     * Builds one tab-separated line: reqType 0 logs Send and any other value logs Receive, then
     * paramType 1 logs Export, 2 logs Changing and any other value logs Import. The name is padded
     * or cut to exactly 10 characters by %-10.10s, so NONE_UNICODE_LENGTH appears as NONE_UNICO.
     */
    private void logParam(final String functionName, final String eventName, final int reqType, final int paramType, final FunctionField param) {
        final HexBuffer buffer = new HexBuffer();
        buffer.append(functionName);
        if (reqType == 0) {
            buffer.append("\tSend\t");
        }
        else {
            buffer.append("\tReceive\t");
        }
        buffer.append(eventName);
        if (paramType == 1) {
            buffer.append("\tExport Parameter\t");
        }
        else if (paramType == 2) {
            buffer.append("\tChanging Parameter\t");
        }
        else {
            buffer.append("\tImport Parameter\t");
        }
        buffer.append("name : " + String.format("%-10.10s", param.getName()) + " ");
        buffer.append("len  : " + param.getLength() + "\t");
        buffer.append("type : " + param.getType() + "\t");
        buffer.append("vlen : " + param.getValueLength() + "\t");
        buffer.append("des  : " + param.getParamText() + "\t");
        buffer.append("val  : " + param.getValue());
        this.logMessage(buffer.contents());
    }
    
    /**
     * Writes one line per column of the table; the des field of these lines carries the column's
     * decimals.
     */
    private void logTableParam(final String functionName, final String eventName, final int reqType, final FixedWidthTable table) {
        final int count = table.getColumnCount();
        for (int i = 0; i < count; ++i) {
            final HexBuffer buffer = new HexBuffer();
            buffer.append(functionName);
            if (reqType == 0) {
                buffer.append("\tSend\t");
            }
            else {
                buffer.append("\tReceive\t");
            }
            buffer.append(eventName);
            buffer.append("\tTable Parameter\t");
            buffer.append(table.getRowName());
            buffer.append("\t");
            buffer.append("name : " + String.format("%-10.10s", table.getColumnName(i)) + " ");
            buffer.append("len  : " + table.getColumnLength(i) + "\t");
            buffer.append("type : " + table.getColumnType(i) + "\t");
            buffer.append("des  : " + table.getColumnDecimals(i) + "\t");
            buffer.append("off  : " + table.getColumnOffset(i));
            this.logMessage(buffer.contents());
        }
    }
    
    /**
     * A width of zero or less restores the default name Z_CDATA_STREAM_READ_STR; a positive width
     * appends the text StringUtil.formatWidth makes of it.
     */
    private void updateStreamCallbackName() {
        if (this.streamReadTableRowWidth <= 0) {
            this.streamReadTableCallbackFunction = "Z_CDATA_STREAM_READ_STR";
        }
        else {
            this.streamReadTableCallbackFunction = "Z_CDATA_STREAM_READ_C" + StringUtil.formatWidth(this.streamReadTableRowWidth);
        }
    }
    
    /**
     * Class.forName both finds and initializes the JCo Environment class. Only success is cached,
     * so after a failure each later call tries again and throws 816 again.
     */
    private void ensureJcoLoaded() {
        if (this.jcoLoaded) {
            return;
        }
        try {
            Class.forName("com.sap.conn.jco.ext.Environment");
            this.jcoLoaded = true;
        }
        catch (ClassNotFoundException e) {
            throw new ServiceException(816, "SAP JCo library not found: verify the correct jar file is present.");
        }
    }
    
    private void requestSsoTicketJCo() {
        this.ensureJcoLoaded();
        JCoConnector.fetchSsoTicket(this);
    }
    
    /**
     * JCoConnector.connect is expected to set jcoDestination; if it is still null afterwards, the
     * connection counts as failed with 805.
     */
    private void connectJCo() {
        this.logProcessMessage("Start connecting to server using JCo.");
        this.ensureJcoLoaded();
        JCoConnector.connect(this);
        if (this.jcoDestination == null) {
            throw new ServiceException(805, "Unable to connect to SAP system");
        }
        this.logProcessMessage("Connected to server using JCo.");
    }
    
    /**
     * Returns before loading JCo when there is nothing to close. jcoDestination is cleared only
     * after JCoConnector.disconnect returns normally.
     */
    private void disconnectJCo() {
        if (this.jcoDestination == null) {
            return;
        }
        this.logProcessMessage("Start disconnecting from server using JCo.");
        this.ensureJcoLoaded();
        JCoConnector.disconnect(this);
        this.jcoDestination = null;
        this.logProcessMessage("Disconnected from server using JCo.");
    }
    
    private void fetchFunctionInfoJCo(final String name) {
        this.ensureJcoLoaded();
        JCoConnector.loadFunctionInfo(name, this);
        // Logged as a receive, with reqType 1 and the function name as the event, since the
        // parameters now hold what the lookup returned.
        this.logCall("getFunctionInfo_JCo", name, 1);
    }
    
    /**
     * Does not check isConnected itself; it hands the current destination and function objects to
     * invokeFunction together with all parameter, table and transaction state.
     */
    private int callFunctionJCo(final String name) {
        this.logProcessMessage("Start call function using JCo.");
        this.ensureJcoLoaded();
        JCoConnector.invokeFunction(name, this, this.jcoDestination, this.jcoFunction, this.transactionMode, this.transactionId, this.requestParams, this.responseParams, this.changingParams, this.tables, this.tableParamCount);
        this.logProcessMessage("Call function done using JCo.");
        return 0;
    }
    
    static {
        // Runs once when the class loads, before any constructor can copy the value.
        DEFAULT_CONVERTER = ValueConverter.DEFAULT;
    }
}
