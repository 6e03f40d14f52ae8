/*
 * Runs SAP RFC function calls either through the inherited session-based path or, when the
 * connection mode is 3, as SOAP requests that its own SoapClient builds and sends. Callers set a
 * function name, load its definition with fetchMetadata and then call executeFunction.
 * OverrideInfoCheck lets them skip the metadata step. In SOAP mode each structure or table
 * parameter gets its layout from extra RFC calls, RFC_GET_STRUCTURE_DEFINITION first and then
 * RFC_GET_UNICODE_STRUCTURE or RFC_GET_NAMETAB. callRfcFunction serializes parameters and tables
 * into one request, sends it and writes the response back into the output parameters and tables.
 * Parsed rows and values are forwarded to the listener as events, and the methods share the
 * SoapClient, tableParamCount and the currentTable/currentRow cursor.
 */
package CyvaRix;

import java.util.Vector;

public class StreamQuery extends SapRfcFunction {
    /**
     * Stays null unless the handler given to the constructor or setHandler implements
     * RfcEventListener; while null, every log and forward method below drops its event.
     */
    private RfcEventListener listener = null;
    /**
     * Holds the name that executeFunction and fetchMetadata use; resetState clears it.
     */
    private HexBuffer functionName = new HexBuffer();
    /**
     * Set only by fetchMetadata; cleared by setFunctionName and resetState, so renaming the
     * function forces the definition to be fetched again.
     */
    private boolean metadataLoaded;
    /**
     * When true, executeFunction runs without a prior fetchMetadata; set through the
     * OverrideInfoCheck property and cleared on reset.
     */
    private boolean overrideInfoCheck;
    /**
     * Passed to callRfcFunction as onlyTablesWithData for real calls; when false, response tables
     * are still filled but no per-row or per-column events fire. Reset to true.
     */
    private boolean soapFireTableRow;

    /**
     * One client is reused for every SOAP request; prepareSoapRequest resets it per call but keeps
     * its headers when the URL is unchanged.
     */
    private SoapClient soapClient;
    private SoapAdapter soapAdapter;

    /**
     * Wires the listener if the handler implements it, then builds the SOAP adapter and client
     * before resetting. The order matters because resetState touches soapClient.
     */
    public StreamQuery(Object callbackHandler, Object lock) {
        super(callbackHandler, lock);

        if (callbackHandler instanceof RfcEventListener) {
            listener = (RfcEventListener) callbackHandler;
        }

        // The adapter is created first because the client is constructed around it.
        soapAdapter = new SoapAdapter(this);

        soapClient = new SoapClient(soapAdapter, lock);

        // Needs soapClient to exist already, since resetState resets it and copies the inherited
        // timeout into it.
        resetAndDisconnect();
    }

    /**
     * A value that does not implement RfcEventListener is ignored and leaves any earlier listener
     * in place; it does not clear it.
     */
    public void setHandler(Object value) {
        if (value instanceof RfcEventListener) {
            listener = (RfcEventListener) value;
        }
    }

    private boolean raiseEvents = true;
    private String connectionName = "";

    // Whether a failed call also raises the error event (onStatus) before its exception is thrown.
    public void setRaiseEvents(boolean value) {
        raiseEvents = value;
    }

    // The driver connection the client works for.
    public void setConnectionName(String name) {
        connectionName = name == null ? "" : name;
    }

    // Whether the client can serve another call: a SOAP client always (each call is a request), a JCo
    // client while its session is open.
    public boolean isAlive() {
        return isSoapConnection() || isConnected();
    }

    // The character set of the system's RFC data: Unicode unless the client runs in non-Unicode mode, where
    // the configured code page tells single-byte from multi-byte.
    public SystemInfo getSystemInfo() {
        // In Unicode mode the charset is not consulted at all.
        if (!nonUnicodeMode) {
            return new SystemInfo(SystemInfo.UNICODE);
        }
        String cs = getCharset();
        // An empty or unsupported charset counts as single-byte. Otherwise the encoder's widest
        // character decides: for ISO-8859-1 maxBytesPerChar is 1.0, which gives SINGLE_BYTE, and
        // for UTF-8 it is 3.0, which gives MULTI_BYTE.
        boolean multiByte = !StringUtil.isEmpty(cs) && java.nio.charset.Charset.isSupported(cs)
                && java.nio.charset.Charset.forName(cs).newEncoder().maxBytesPerChar() > 1.0f;
        return new SystemInfo(multiByte ? SystemInfo.MULTI_BYTE : SystemInfo.SINGLE_BYTE);
    }

    @Override
    public void logBytes(String key, byte[] value) {
        if (listener != null) {
            listener.onBytes(key, value);
        }
    }

    @Override
    public void logTaggedBytes(String key, String tag, int type, int scale, byte[] value) {
        if (listener != null) {
            listener.onTaggedBytes(key, tag, type, scale, value);
        }
    }

    @Override
    public void logIndexedBytes(String tag, int type, int scale, byte[] value) {
        if (listener != null) {
            listener.onIndexedBytes(tag, type, scale, value);
        }
    }

    @Override
    public void logMessage(String message) {
        if (listener != null) {
            listener.onLogMessage(message);
        }
    }

    /**
     * Unlike the other event methods, this one is also gated by raiseEvents, so turning events off
     * silences only error/status events.
     */
    @Override
    public void reportStatus(int errorCode, String description) {
        if (listener != null && raiseEvents) {
            listener.onStatus(errorCode, description);
        }
    }

    @Override
    public void forwardMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void forwardData(byte[] value, String command, String tag, String tid, boolean[] flags) {
        if (listener != null) {
            listener.onData(value, command, tag, tid, flags);
        }
    }

    public String getFunctionName() {
        return functionName.getText();
    }

    /**
     * Clears the metadata flag before storing the name, so a new name always needs fetchMetadata
     * again unless OverrideInfoCheck is set.
     */
    public int setFunctionName(String name) throws ServiceException {
        metadataLoaded = false;
        return functionName.setText(name);
    }

    /**
     * In SOAP mode only the SOAP client's timeout changes; otherwise the inherited timeout is set.
     * The next resetState copies the inherited timeout back into the SOAP client.
     */
    public void setSoapTimeout(int value) {
        if (isSoapConnection()) {
            soapClient.setTimeout(value);
        } else {
            setTimeout(value, false);
        }
    }

    /**
     * Reads from the same place setSoapTimeout writes to for the current mode.
     */
    public int getSoapTimeout() {
        if (isSoapConnection()) {
            return soapClient.getTimeout();
        } else {
            return getTimeout();
        }
    }

    /**
     * SOAP has no session to open, so connecting sends an RFC_PING request with no parameters or
     * tables; it succeeds if the round trip does and throws ServiceException otherwise. Row events
     * are off for the ping.
     */
    @Override
    public void connect() throws ServiceException {
        if (isSoapConnection()) {
            callRfcFunction(
                    "RFC_PING", new Vector(), new Vector(), new Vector(), false);
        } else {
            super.connect();
        }
    }

    /**
     * Does nothing in SOAP mode, because each call there is a separate request with nothing to
     * close.
     */
    @Override
    public void disconnect() throws ServiceException {
        if (!isSoapConnection()) {
            super.disconnect();
        }
    }

    /**
     * Requires fetchMetadata to have run for the current name unless OverrideInfoCheck is set;
     * otherwise it fails with code -1 before any request is made.
     */
    public int executeFunction() throws ServiceException {
        if (!overrideInfoCheck && !metadataLoaded) {
            throw new ServiceException(
                    -1,
                    "Retrieve the function's definition and structure with the GetFunctionInfo method before attempting this operation.");
        }
        return callFunction(getFunctionName(), false, true);
    }

    /**
     * Used by executeFunction and by inherited code. SOAP calls go to callSoapFunction; every
     * other mode uses the inherited call path with the same arguments.
     */
    @Override
    public int callFunction(String name,
                            boolean internalCall, boolean autoStartUserSession) throws ServiceException {
        // Runs before the mode check, so isSoapConnection sees the state applyConnectionMode
        // leaves.
        applyConnectionMode();
        if (isSoapConnection()) {
            return callSoapFunction(name);
        }
        return super.callFunction(name, internalCall, autoStartUserSession);
    }

    @Override
    public int reset() throws ServiceException {
        return resetAndDisconnect();
    }

    /**
     * Unlike reset(), the caller chooses here whether the inherited state also disconnects.
     */
    @Override
    public int reset(boolean disconnect) throws ServiceException {
        return resetState(disconnect);
    }

    /**
     * Only non-SOAP connections have a repository to clear; the result is 0 in both modes.
     */
    public int closeSession() throws ServiceException {
        if (!isSoapConnection()) {
            JCoConnector.clearRepository(this);
        }
        return 0;
    }

    /**
     * Restores the defaults used by this class: transaction mode 0, metadata and override flags
     * off, and table-row events on. It empties the function name, resets the SOAP client and
     * reapplies the client's PreserveWhitespace and DetectThreadInterrupt settings.
     */
    private int resetState(boolean disconnect) {
        transactionMode = 0;
        metadataLoaded = false;
        overrideInfoCheck = false;
        soapFireTableRow = true;

        functionName.clear();
        soapClient.reset();
        soapClient.applyConfig("PreserveWhitespace=True");
        soapClient.applyConfig("DetectThreadInterrupt=true");
        // The inherited reset runs after the SOAP client is reconfigured and before the timeout
        // copy, so the SOAP client takes the timeout that the inherited reset leaves.
        super.reset(disconnect);
        soapClient.setTimeout(getTimeout());
        return 0;
    }

    private int resetAndDisconnect() {
        return resetState(true);
    }

    /**
     * Loads the definition through the inherited fetch. In SOAP mode that fetch reaches
     * onParamAdded, which builds table layouts with extra SOAP calls. The flag is set only if the
     * fetch does not throw.
     */
    public int fetchMetadata() throws ServiceException {
        applyConnectionMode();
        super.fetchFunctionInfo(getFunctionName(), true);
        metadataLoaded = true;
        return 0;
    }

    /**
     * Scans requestParams in order and sets the first parameter whose name compareStrings reports
     * equal, returning that parameter's setValue result. No match gives ServiceException 432
     * naming the parameter.
     */
    public int setParameterValue(String name, String value)
            throws ServiceException {
        for (int i = 0; i < requestParams.size(); i++) {
            FunctionField p = (FunctionField) requestParams
                    .elementAt(i);
            if (compareStrings(p.getName(), name) == 0) {
                return p.setValue(value);
            }
        }
        HexBuffer tk = new HexBuffer();
        tk.setText("Parameter '");
        tk.append(name);
        tk.append("' not found in the RequestParameters collection.");
        throw new ServiceException(432, tk.getText());
    }

    /**
     * A bare entry (name without a value) reads the current setting back as "True"/"False" or
     * text; an entry with a value stores it and returns "". Names not handled here go to the
     * superclass.
     */
    @Override
    protected String processProperty(IniEntry entry)
            throws ServiceException {
        if (entry.matchesName("OverrideInfoCheck")) {
            if (entry.isBare()) {
                return overrideInfoCheck ? "True" : "False";
            }
            overrideInfoCheck = entry.getBoolean();
        } else if (entry.matchesName( "ProxyAutoDetect")) {
            if (entry.isBare()) {
                return soapClient.isProxyAutoDetect() ? "True" : "False";
            }
            soapClient.setProxyAutoDetect(entry.getBoolean());
        } else if (entry.matchesName("ProxyAuthorization")
                || entry.matchesName("ProxyAuthScheme")
                || entry.matchesName("ProxyPassword")
                || entry.matchesName("ProxyPort")
                || entry.matchesName("ProxyServer")
                || entry.matchesName("ProxyUser")
                || entry.matchesName("FirewallAutoDetect")
                || entry.matchesName("FirewallHost")
                || entry.matchesName("FirewallPassword")
                || entry.matchesName("FirewallPort")
                || entry.matchesName("FirewallUser")
                || entry.matchesName("FirewallType")
                || entry.matchesName("RaiseProxyReadErrors")) {
            // Proxy and firewall settings are passed to the SOAP client whole, and its applyConfig
            // result is returned for both reads and writes.
            return soapClient.applyConfig(entry.toString());
        } else if (entry.matchesName("LocalHost")) {
            if (entry.isBare()) {
                return soapClient.getLocalHost();
            }
            soapClient.setLocalHost(entry.getValue());
        } else if (entry.matchesName("SOAPFireTableRow")) {
            if (entry.isBare()) {
                return soapFireTableRow ? "True" : "False";
            }
            soapFireTableRow = entry.getBoolean();
        } else if (entry.matchesName("UseInternalSecurityAPI")
                || entry.matchesName("UseManagedSecurityAPI")) {
            // getBoolean is read here without an isBare check. A false value first sets the
            // client's security provider to 1, and the entry is then passed on as well.
            if (!entry.getBoolean()) {
                soapClient.setSecurityProvider(1);
            }
            return soapClient.applyConfig(entry.toString());
        } else if (entry.matchesName("KeepAlive")) {
            // KeepAlive and LogLevel are forwarded to the SOAP client, but the client's result is
            // dropped and "" is returned.
            soapClient.applyConfig(entry.toString());
        } else if (entry.matchesName("LogLevel")) {
            soapClient.applyConfig(entry.toString());
        } else {
            // nothing was found, pass it up
            return super.processProperty(entry);
        }

        // passed one of the inner "if" blocks => exiting method
        return "";
    }

    /**
     * Mode 3 is the test for SOAP that every mode-dependent method in this class uses.
     */
    protected boolean isSoapConnection() {
        return connection.getConnectionMode() == 3;
    }

    /**
     * In SOAP mode the layout of each added structure or table parameter comes from
     * loadTableDefinition, and its return code is ignored; other modes keep the inherited
     * handling.
     */
    @Override
    protected void onParamAdded(String paramName, String structureName, boolean optional, int tableIndex) {
        if (isSoapConnection()) {
            loadTableDefinition(paramName, structureName, optional, tableIndex);
        } else {
            super.onParamAdded(paramName, structureName, optional, tableIndex);
        }
    }

    /**
     * Calls RFC_GET_STRUCTURE_DEFINITION for one structure. Without unicode it only checks the
     * first returned field: if that field's EXID is 'L', its trimmed name goes into resnorm and
     * the result is true. With unicode it sets the line length from TABLENGTH and adds a typed
     * column for each field whose EXID is non-empty and not 'L'; the result is then always false.
     */
    private boolean readStructureFields(String structureName, HexBuffer resnorm, FixedWidthTable table) {
        Vector parmts = new Vector();
        Vector data = new Vector();
        Vector sc = new Vector();
        FunctionField tn = new FunctionField();
        FunctionField parm = new FunctionField();
        FixedWidthTable fromTab = new FixedWidthTable();
        // Limits callRfcFunction to sending the first entry of sc as a table parameter, here the
        // FIELDS table.
        tableParamCount = 1;

        fromTab.setIntType(intType);

        tn.setName("TABNAME");
        tn.setValue(structureName);
        tn.setType(0);
        // The export parameter that receives the structure length; callRfcFunction overwrites its
        // value from the response.
        parm.setName("TABLENGTH");
        parm.setValue("4");
        parm.setType(8);

        fromTab.setBinary(false);
        fromTab.setRowName("FIELDS");
        fromTab.addColumn("TABNAME", 0, 30, 'C');
        fromTab.addColumn("FIELDNAME", 30, 30, 'C');
        fromTab.addColumn("POSITION", 60, 4, 'I');
        fromTab.addColumn("OFFSET", 64, 4, 'I');
        fromTab.addColumn("INTLENGTH", 68, 4, 'I');
        fromTab.addColumn("DECIMALS", 72, 4, 'I');
        fromTab.addColumn("EXID", 76, 1, 'C');
        parmts.addElement(tn);
        data.addElement(parm);
        sc.addElement(fromTab);

        callRfcFunction("RFC_GET_STRUCTURE_DEFINITION", parmts, data, sc, false);
        // This branch adds no columns. The caller keeps using resnorm, which starts as the
        // structure name, as the name for the next lookup.
        if (!unicode) {
            // only the first field is checked; its name is returned when its EXID is 'L'
            FixedWidthTable fromTa = (FixedWidthTable) sc.elementAt(0);
            HexBuffer exidb = new HexBuffer();
            ColumnResultTable cr = fromTa.getRow(0);
            exidb.setText(cr.stringFor("EXID"));
            if (exidb.length() != 0 && exidb.charAt(0) == 'L') {
                resnorm.setText(cr.stringFor("FIELDNAME"));
                resnorm.trimRight();
                return true;
            }
            return false;
        }
        FunctionField prm = (FunctionField) data.elementAt(0);
        FixedWidthTable fromTa = (FixedWidthTable) sc.elementAt(0);

        // TABLENGTH comes back as text and is parsed as the table's line length.
        table.setLineLength(parseInt(prm.getValue()));
        HexBuffer fieldnameb = new HexBuffer();
        HexBuffer offsetText = new HexBuffer();
        HexBuffer lengthText = new HexBuffer();
        HexBuffer decimalsText = new HexBuffer();
        HexBuffer exidb = new HexBuffer();
        for (int i = 0; i < fromTa.getRowCount(); ++i) {
            ColumnResultTable cr = fromTa.getRow(i);
            fieldnameb.setText(cr.stringFor("FIELDNAME"));
            offsetText.setText(cr.stringFor("OFFSET"));
            lengthText.setText(cr.stringFor("INTLENGTH"));
            decimalsText.setText(cr.stringFor("DECIMALS"));
            exidb.setText(cr.stringFor("EXID"));
            // Empty EXID rows and 'L' rows are skipped, so the structure keeps only the fields
            // that have a usable type code.
            if (exidb.length() != 0 && exidb.charAt(0) != 'L') {
                logStructureParse(structureName, fieldnameb.getText(), parseInt(offsetText.getText()),
                        parseInt(lengthText.getText()), parseInt(decimalsText.getText()), exidb.charAt(0));
                table.addTypedColumn(fieldnameb.getText(), parseInt(offsetText.getText()),
                        parseInt(lengthText.getText()), parseInt(decimalsText.getText()), exidb.charAt(0),
                        "");
            }
        }
        return false;
    }

    /**
     * Gives a structure or table parameter its column layout in SOAP mode. Index -1 builds a new
     * table and appends it at the end; any other index configures the existing entry in tables in
     * place. It returns 0, or the error code of a failed RFC_GET_UNICODE_STRUCTURE call that fell
     * back to RFC_GET_NAMETAB.
     */
    private int loadTableDefinition(String paramName, String structureName, boolean optional, int tableIndex) {
        int ecode = 0;
        HexBuffer strBuf = new HexBuffer();
        strBuf.setText(structureName);
        FunctionField[] fields = null;
        FixedWidthTable tbl;

        // checkCurrentTable(false) runs before the existing table at tableIndex is taken from
        // tables.
        if (tableIndex == -1) {
            tbl = new FixedWidthTable();
        } else {
            checkCurrentTable(false);
            tbl = (FixedWidthTable) tables.elementAt(tableIndex);
        }
        tbl.setBinary(false);
        tbl.setIntType(intType);
        tbl.setRowName(paramName);
        tbl.setStructureName(structureName);
        tbl.setOptional(optional);

        boolean doFallback = false;
        try {
            // The boolean result is ignored. In non-Unicode mode strBuf may now hold the field
            // name found in place of the structure name, and that name is used below.
            readStructureFields(structureName, strBuf, tbl);
        } catch (ServiceException ex) {
            HexBuffer tmp = new HexBuffer();
            tmp.setText(ServiceException.messageOf(ex));
            if (tmp.contains("TABLE_NOT_ACTIVE")
                    || tmp.contains("UNSUPPORTED_TYPE")) {
                doFallback = true;
            } else {
                throw ex;
            }
        }

        // In non-Unicode mode a fallback error from the first call is ignored here. The layout
        // always comes from RFC_GET_UNICODE_STRUCTURE, or from the name table if that call also
        // fails with a fallback error.
        if (unicode == false) {
            Vector parmts = new Vector();
            Vector data = new Vector();
            Vector sc = new Vector();
            FunctionField tn = new FunctionField();
            FunctionField parm = new FunctionField();
            FixedWidthTable fromTab = new FixedWidthTable();
            tableParamCount = 1;

            fromTab.setBinary(false);
            fromTab.setIntType(intType);

            tn.setName("TABNAME");
            tn.setValue(strBuf.getText());
            tn.setType(0);
            // The B1 variant of the length; the loop below likewise reads the OFFSET_B1 and
            // LENGTH_B1 columns.
            parm.setName("B1_TABLENGTH");
            parm.setValue("4");
            parm.setType(8);

            fromTab.setRowName("FIELDS");
            fromTab.addColumn("TABNAME", 0, 30, 'C');
            fromTab.addColumn("FIELDNAME", 30, 30, 'C');
            fromTab.addColumn("POSITION", 60, 4, 'I');
            fromTab.addColumn("EXID", 64, 1, 'C');
            fromTab.addColumn("DECIMALS", 68, 4, 'I');
            fromTab.addColumn("OFFSET_B1", 72, 4, 'I');
            fromTab.addColumn("LENGTH_B1", 76, 4, 'I');
            fromTab.addColumn("OFFSET_B2", 80, 4, 'I');
            fromTab.addColumn("LENGTH_B2", 84, 4, 'I');
            fromTab.addColumn("OFFSET_B4", 88, 4, 'I');
            fromTab.addColumn("LENGTH_B4", 92, 4, 'I');
            parmts.addElement(tn);
            data.addElement(parm);
            sc.addElement(fromTab);
            boolean unicodeFailed = false;
            try {
                // Only TABLE_NOT_ACTIVE or UNSUPPORTED_TYPE in the error text triggers the
                // name-table fallback and keeps its error code as the return value; any other
                // failure is rethrown to the caller.
                callRfcFunction("RFC_GET_UNICODE_STRUCTURE", parmts, data, sc, false);
            } catch (ServiceException ex) {
                ecode = ex.getErrorCode();
                HexBuffer tmp = new HexBuffer();
                tmp.setText(ServiceException.messageOf(ex));
                if (tmp.contains("TABLE_NOT_ACTIVE")
                        || tmp.contains("UNSUPPORTED_TYPE")) {
                    // strBuf starts as the structure name and is never emptied here, so this
                    // normally takes the name used for the lookup.
                    if (strBuf.length() > 0) { // fall back on the name table
                        structureName = strBuf.getText();
                    }
                    unicodeFailed = true;
                    readNameTable(structureName, tbl);
                } else {
                    throw ex;
                }
            }
            if (!unicodeFailed) {
                FunctionField prm = (FunctionField) data.elementAt(0);
                FixedWidthTable fromTa = (FixedWidthTable) sc.elementAt(0);
                tbl.setLineLength(parseInt(prm.getValue()));
                HexBuffer fieldnameb = new HexBuffer();
                HexBuffer offsetText = new HexBuffer();
                HexBuffer lengthText = new HexBuffer();
                HexBuffer decimalsText = new HexBuffer();
                HexBuffer exidb = new HexBuffer();
                for (int i = 0; i < fromTa.getRowCount(); ++i) {
                    ColumnResultTable cr = fromTa.getRow(i);
                    fieldnameb.setText(cr.stringFor("FIELDNAME"));
                    offsetText.setText(cr.stringFor("OFFSET_B1"));
                    lengthText.setText(cr.stringFor("LENGTH_B1"));
                    decimalsText.setText(cr.stringFor("DECIMALS"));
                    exidb.setText(cr.stringFor("EXID"));
                    // Unlike the other two layout readers, this loop also keeps 'L' fields; only
                    // rows with an empty EXID are skipped.
                    if (exidb.length() != 0) {
                        logStructureParse(structureName, fieldnameb.getText(), parseInt(offsetText.getText()),
                                parseInt(lengthText.getText()), parseInt(decimalsText.getText()), exidb.charAt(0));
                        tbl.addTypedColumn(fieldnameb.getText(), parseInt(offsetText.getText()),
                                parseInt(lengthText.getText()), parseInt(decimalsText.getText()), exidb.charAt(0), "");
                    }
                }
            }
        } else {
            // In Unicode mode the columns already come from readStructureFields, and the name
            // table is read only when that call failed with a fallback error. The return code then
            // stays 0.
            if (doFallback) {
                if (strBuf.length() > 0) { // fall back on the name table
                    structureName = strBuf.getText();
                }
                readNameTable(structureName, tbl);
            }
        }
        // New tables are appended only after their columns are built, so a call that throws leaves
        // tables without them.
        if (tableIndex == -1) {
            tables.addElement(tbl);
        }
        return ecode;
    }

    /**
     * Reads a structure's layout from RFC_GET_NAMETAB. Unlike the other lookups, its columns are
     * binary ('X') values decoded with Encoder.readInt rather than parsed text. The X031L field
     * list goes in sc slot 0 and the X030L header in slot 1.
     */
    private void readNameTable(String structureName, FixedWidthTable table) {
        Vector parmts = new Vector();
        Vector data = new Vector();
        Vector sc = new Vector();
        FunctionField parm = new FunctionField();
        FunctionField prm = new FunctionField();
        FixedWidthTable fromTab = new FixedWidthTable();
        FixedWidthTable fromTa1 = new FixedWidthTable();
        // Only NAMETAB is sent as a table parameter. HEADER reaches slot 1 through the structure
        // parameter below, whose table index is 1.
        tableParamCount = 1;
        fromTab.setIntType(intType);
        fromTa1.setIntType(intType);
        parm.setName("TABNAME");
        parm.setValue(structureName);
        parm.setType(0);
        // Type 17 marks a structure parameter; after the call, callRfcFunction fills sc slot 1
        // from the response through fireSingleRow.
        prm.setName("HEADER");
        prm.setType(17);
        prm.setStructureName("X030L");
        prm.setTableIndex(1);
        fromTab.setBinary(false);
        fromTab.setRowName("NAMETAB");
        fromTab.setStructureName("X031L");
        fromTab.addColumn("TABNAME", 0, 30, 'C');
        fromTab.addColumn("POSITION", 30, 2, 'X');
        fromTab.addColumn("FLAG1", 32, 1, 'X');
        fromTab.addColumn("FLAG2", 33, 1, 'X');
        fromTab.addColumn("FLAG3", 34, 1, 'X');
        fromTab.addColumn("FLAG4", 35, 1, 'X');
        fromTab.addColumn("DBTABPOS", 36, 2, 'X');
        fromTab.addColumn("FIELDTYPE", 38, 1, 'X');
        fromTab.addColumn("OFFSET", 39, 4, 'X');
        fromTab.addColumn("DBLENGTH", 43, 2, 'X');
        fromTab.addColumn("DBLENGTH2", 45, 4, 'X');
        fromTab.addColumn("EXLENGTH", 49, 2, 'X');
        fromTab.addColumn("DECIMALS", 51, 1, 'X');
        fromTab.addColumn("DEPTH", 52, 1, 'X');
        fromTab.addColumn("FLDALIGN", 53, 1, 'X');
        fromTab.addColumn("FIELDNAME", 54, 30, 'C');
        fromTab.addColumn("ROLLNAME", 84, 30, 'C');
        fromTab.addColumn("ABTYPE", 114, 1, 'X');
        fromTab.addColumn("DTYP", 115, 4, 'C');
        fromTab.addColumn("EXID", 119, 1, 'C');
        fromTab.addColumn("REFTABLE", 120, 30, 'C');
        fromTab.addColumn("REFFIELD", 150, 30, 'C');
        fromTab.addColumn("PRECFIELD", 180, 2, 'X');
        fromTab.addColumn("CONVEXIT", 182, 5, 'C');
        fromTab.addColumn("MEMORYID", 187, 20, 'C');
        fromTab.addColumn("CHECKTABLE", 207, 30, 'C');
        fromTab.addColumn("DIGITS", 237, 2, 'X');
        fromTa1.setBinary(false);
        fromTa1.setRowName("HEADER");
        fromTa1.setStructureName("X030L");
        fromTa1.addColumn("TABNAME", 0, 30, 'C');
        fromTa1.addColumn("DBASE", 30, 1, 'C');
        fromTa1.addColumn("UUID", 31, 16, 'X');
        fromTa1.addColumn("CRSTAMP", 47, 14, 'C');
        fromTa1.addColumn("ABSTAMP", 61, 14, 'C');
        fromTa1.addColumn("DYSTAMP", 75, 14, 'C');
        fromTa1.addColumn("FLDCNT", 89, 2, 'X');
        fromTa1.addColumn("TABLEN", 91, 4, 'X');
        fromTa1.addColumn("KEYCNT", 95, 1, 'X');
        fromTa1.addColumn("KEYLEN", 96, 2, 'X');
        fromTa1.addColumn("CLPOS", 98, 1, 'X');
        fromTa1.addColumn("TABTYPE", 99, 1, 'C');
        fromTa1.addColumn("TABFORM", 100, 1, 'C');
        fromTa1.addColumn("REFNAME", 101, 30, 'C');
        fromTa1.addColumn("FLAGBYTE", 131, 1, 'X');
        fromTa1.addColumn("EXROUT", 132, 1, 'X');
        fromTa1.addColumn("FLAG3", 133, 1, 'X');
        fromTa1.addColumn("FLAG4", 134, 1, 'X');
        fromTa1.addColumn("FLAG5", 135, 1, 'X');
        fromTa1.addColumn("FLAG6", 136, 1, 'X');
        fromTa1.addColumn("BUFSTATE", 137, 1, 'C');
        fromTa1.addColumn("BUFPARM", 138, 2, 'X');
        fromTa1.addColumn("ALIGN", 140, 1, 'X');
        fromTa1.addColumn("POINTERLG", 141, 1, 'X');
        fromTa1.addColumn("UNICODELG", 142, 1, 'X');
        fromTa1.addColumn("COMPCNT", 143, 2, 'X');
        fromTa1.addColumn("LEAFCNT", 145, 2, 'X');
        parmts.addElement(parm);
        data.addElement(prm);
        sc.addElement(fromTab);
        sc.addElement(fromTa1);
        callRfcFunction("RFC_GET_NAMETAB", parmts, data, sc, false);
        fromTab = (FixedWidthTable) sc.elementAt(0);
        fromTa1 = (FixedWidthTable) sc.elementAt(1);
        // The line length is the header's TABLEN, read from its raw bytes at offset 0.
        table.setLineLength(Encoder.readInt(fromTa1.getRow(0).dataFor("TABLEN"), 0));
        HexBuffer fieldnameb = new HexBuffer();
        HexBuffer exidb = new HexBuffer();
        for (int i = 0; i < fromTab.getRowCount(); ++i) {
            ColumnResultTable cr = fromTab.getRow(i);
            fieldnameb.setText(cr.stringFor("FIELDNAME"));
            String trLenType = null;
            int offset = Encoder.readInt(cr.dataFor("OFFSET"), 0);
            // The length comes from DBLENGTH2, the 4-byte column, not the 2-byte DBLENGTH, and
            // decimals is the single raw byte of DECIMALS.
            int length = Encoder.readInt(cr.dataFor("DBLENGTH2"), 0);
            byte decimals = cr.dataFor("DECIMALS")[0];
            exidb.setText(cr.stringFor("EXID"));
            // As in the Unicode structure path, rows with an empty EXID or EXID 'L' add no column.
            if (exidb.length() != 0 && exidb.charAt(0) != 'L') {
                logStructureParse(structureName, fieldnameb.getText(), offset, length, decimals, exidb.charAt(0));
                table.addTypedColumn(fieldnameb.getText(), offset, length, decimals, exidb.charAt(0), "");
            }
        }
    }

    /**
     * Runs the named function with the object's own request, response and table collections, using
     * soapFireTableRow to decide whether rows raise events. Afterwards the cursor points at the
     * first table and its first row, or at -1 when there is no table or the first table is empty.
     */
    private int callSoapFunction(String funName)
            throws ServiceException {
        int res = 0;

        res = callRfcFunction(
                funName, requestParams, responseParams, tables, soapFireTableRow);
        // This replaces the currentTable/currentRow values that fireTableRows left while reading
        // the response.
        if (tables.size() == 0) {
            currentTable = -1;
            currentRow = -1;
        } else {
            currentTable = 0;
            currentRow = (getRowCount() > 0) ? 0 : -1;
        }
        return res;
    }

    /**
     * Serializes one call into the SOAP client, sends it and decodes the response. Input
     * parameters and the first tableCount tables go in; matching response values go back into the
     * data parameters and into the tables in sc; sc entries are changed in place.
     * onlyTablesWithData decides whether table rows raise events.
     */
    private int callRfcFunction(String funName, Vector parameters, Vector data,
                                Vector sc, boolean onlyTablesWithData)
            throws ServiceException {

        HexBuffer tb = new HexBuffer();
        HexBuffer son = new HexBuffer();

        // Checked before anything is sent: a slash in the name fails with 802, and 256 or more
        // entries in parameters, data or sc fail with 804.
        if (funName.indexOf('/') >= 0) {
            throw new ServiceException(802, "The function module '"
                    + funName
                    + "' contains slashes which are not supported with the SOAP connection type. "
                    + "SAP namespaced function modules cannot be used as XML element names "
                    + "in SOAP requests. Please use other connection type instead.");
        }
        if (parameters.size() >= 256) {
            throw new ServiceException(804, "Maximum number of allowable parameters exceeded.");
        }
        if (data.size() >= 256) {
            throw new ServiceException(804, "Maximum number of allowable parameters exceeded.");
        }
        if (sc.size() >= 256) {
            tb.setText("Maximum number of tables exceeded (");
            tb.append(256);
            tb.append(").");
            throw new ServiceException(804, tb.getText());
        }

        // Resets the SOAP client, so parameters must be added only after this call.
        prepareSoapRequest(funName);

        FunctionField parameter;
        int parameterCount = parameters.size();
        for (int i = 0; i < parameterCount; i++) {
            parameter = (FunctionField) parameters.elementAt(i);

            // Parameters with an empty name are skipped. Types 5 and 17 are written from their
            // table in sc (17 as a single structure row), type 4 as hex of its bytes, and all
            // other types as XML-escaped text.
            if (stringLength(parameter.getName()) != 0) {
                son.clear();
                if ((parameter.getType() == 5)
                        || (parameter.getType() == 17)) {
                    FixedWidthTable tl = (FixedWidthTable) sc.elementAt(parameter.getTableIndex());
                    if (tl != null) {
                        tl.writeRows(son, parameter.getType() == 17, this, true);
                    }
                } else if (parameter.getType() == 4) {
                    son.setHex(parameter.getBytes(), parameter.getByteCount());
                } else {
                    son.setText(parameter.getValue());
                    FixedWidthTable.escapeXml(son);
                }
                soapClient.addParam(parameter.getName(), son.getText());
            }
        }

        FixedWidthTable tl = null;
        // Only the first tableParamCount entries of sc are sent as table parameters and read back
        // afterward; with tableParamCount 1 and two tables, only the first goes out.
        int tableCount = sc.size();
        if (tableParamCount < tableCount) {
            tableCount = tableParamCount;
        }

        for (int i = 0; i < tableCount; i++) {
            tl = (FixedWidthTable) sc.elementAt(i);
            if (tl != null && stringLength(tl.getRowName()) != 0) {
                // Switches the client's parameter mode before each table is added.
                soapClient.setParamMode(1);
                tb.clear();
                tl.writeTo(tb, this, false);
                soapClient.addParam(tl.getRowName(), tb.getText());
            }
        }

        // Any send failure is thrown from here, after reportStatus, so nothing below runs for a
        // failed call.
        sendSoapRequest();

        // For each named output parameter, the first response parameter with the same name,
        // ignoring case, is taken and the search stops. Output parameters with no match keep their
        // old values and raise no event.
        for (int i = 0; i < data.size(); ++i) {
            parameter = (FunctionField) data.elementAt(i);
            if (stringLength(parameter.getName()) != 0) {
                int pCount = soapClient.getParamCount();
                for (int j = 0; j < pCount; ++j) {
                    // Type 5 fills its table and type 17 its single row. Type 4 decodes hex into
                    // bytes. Type 1 has dashes stripped and type 3 colons stripped before storing,
                    // and other types are stored as text.
                    if (compareIgnoreCase(parameter.getName(), soapClient.getParamName(j)) == 0) {
                        son.setText(soapClient.getParamValue(j));
                        if (parameter.getType() == 5) { // Table
                            tl = (FixedWidthTable) sc.elementAt(parameter.getTableIndex());
                            fireTableRows(soapClient, tl,
                                    onlyTablesWithData, includeColumnStr, includeTableRowData);
                        } else if (parameter.getType() == 17) { // Structure
                            tl = (FixedWidthTable) sc.elementAt(parameter.getTableIndex());
                            fireSingleRow(soapClient, tl, includeColumnStr);
                        } else if (parameter.getType() == 4) {
                            son.decodeHex();
                            parameter.setBytes(son.getBytes(), son.length());
                        } else if (parameter.getType() == 1) {
                            FixedWidthTable.stripDashes(son);
                            parameter.setValue(son.getText());
                        } else if (parameter.getType() == 3) {
                            FixedWidthTable.stripColons(son);
                            parameter.setValue(son.getText());
                        } else {
                            parameter.setValue(son.getText());
                        }

                        // Raised for every matched output parameter, whatever its type.
                        logIndexedBytes(parameter.getName(),
                                parameter.getType(), parameter.getScale(),
                                parameter.getBytes());
                        break;
                    }
                }
            }
        }

        // Also runs for tables that were not matched as typed output parameters, so every sent
        // table is filled from the response.
        for (int i = 0; i < tableCount; ++i) {
            tl = (FixedWidthTable) sc.elementAt(i);
            fireTableRows(soapClient, tl,
                    onlyTablesWithData, includeColumnStr, includeTableRowData);
        }

        return 0;
    }

    /**
     * Fills one table from the response and, only when onlyTablesWithData is set, raises one row
     * event and one event per column for each row. Null or unnamed tables are left untouched.
     */
    private void fireTableRows(SoapClient soapClient, FixedWidthTable tl,
                               boolean onlyTablesWithData, boolean includeColumnStr,
                               boolean includeTableRowData) {
        if ((tl == null) || (StringUtil.isEmpty(tl.getRowName()))) {
            return;
        }
        // Gives -1 when the table is not in tables, as with the local tables built for the layout
        // lookups.
        currentTable = tables.indexOf(tl);
        tl.readFromResponse(soapClient, false, includeColumnStr);

        // When this flag is false the table is still filled and can be read through the cursor;
        // only the events are skipped.
        if (onlyTablesWithData) {
            for (int y = 0; y < tl.getRowCount(); ++y) {
                currentRow = y;
                if (includeTableRowData) {
                    // The row event carries the raw row bytes only when includeTableRowData is
                    // set; otherwise it carries null.
                    logBytes(tl.getRowName(), tl.getRowData(y, this));
                } else {
                    logBytes(tl.getRowName(), (byte[]) null);
                }
                ColumnResultTable cr = tl.getRow(y);
                for (int op = 0; op < cr.size(); ++op) {
                    logTaggedBytes(tl.getRowName(), cr.nameAt(op), cr.typeAt(op),
                            cr.scaleAt(op), cr.dataAt(op));
                }
            }
        }
    }

    /**
     * Fills a structure parameter's table as one row and raises one event per column of row 0;
     * unlike fireTableRows it has no flag to turn events off.
     */
    private void fireSingleRow(SoapClient soapClient, FixedWidthTable tl,
                               boolean includeColumnStr) {
        if ((tl == null) || (StringUtil.isEmpty(tl.getRowName()))) {
            return;
        }
        tl.readFromResponse(soapClient, true, includeColumnStr);

        ColumnResultTable cr = tl.getRow(0);
        for (int op = 0; op < cr.size(); ++op) {
            logTaggedBytes(tl.getRowName(), cr.nameAt(op), cr.typeAt(op),
                    cr.scaleAt(op), cr.dataAt(op));
        }
    }

    /**
     * Resets the SOAP client and sets it up for one function: SOAP action, method namespace and
     * name, endpoint URL, kept headers and basic credentials. Without an RFC URL it fails with -1
     * before touching the client.
     */
    private int prepareSoapRequest(String funName)
            throws ServiceException {
        if (stringLength(connection.getRfcUrl()) == 0) {
            throw new ServiceException(-1, "SoapURL not specified.");
        }

        HexBuffer sb = new HexBuffer();
        HexBuffer lastURL = new HexBuffer();
        int i;
        StringList nv = new StringList();
        int posn;

        // get any existing headers....
        if (stringLength(soapClient.getUrl()) > 0) {
            lastURL.setText(soapClient.getUrl());
            for (i = 0; i < soapClient.getHeaderCount(); i++) {
                nv.add(soapClient.getHeaderName(i));
                nv.add(soapClient.getHeaderValue(i));
            }
        }

        // The reset must come after the headers and old URL are saved and before the new method
        // and URL are set.
        soapClient.reset();

        sb.setText("http://www.sap.com/");
        sb.append(funName);
        soapClient.setSoapAction(sb.getText());
        soapClient.setMethodUri("urn:sap-com:document:sap:rfc:functions");
        soapClient.setMethod(funName);
        sb.setText(connection.getRfcUrl());
        sb.trim();

        // Removes any parameters left on the client after the reset.
        while (soapClient.getParamCount() > 0) {
            soapClient.removeParam(0);
        }

        // "append" sap-client to query string (if necessary)
        if ((stringLength(connection.getClient()) > 0)
                && (sb.indexOf("sap-client") < 0)) {
            // A '?' after the first character means a query string exists and '&' joins the
            // parameter; with no '?', or one at position 0, '?' is appended. No sap-client
            // parameter is added when the URL already contains that text or no client is set.
            posn = sb.indexOf('?');
            if (posn > 0) { // then url contains ?, use & as a separator
                sb.append('&');
                sb.append("sap-client=");
                sb.append(connection.getClient());
            } else {
                sb.append('?');
                sb.append("sap-client=");
                sb.append(connection.getClient());
            }
        }
        // The URL is set after the sap-client step, and the equality check below compares this
        // final text with the previous URL.
        soapClient.setUrl(sb.getText());
        // add back any headers (saved above) when the URL is unchanged....
        if (sb.equalsText(lastURL.getText())) {
            for (i = 0; i < nv.size(); i += 2) {
                soapClient.addHeader(nv.get(i), nv.get(i + 1));
            }
        }

        // Credentials are set with auth scheme 0 when either user or password is non-empty.
        // Otherwise the client keeps whatever credentials its reset left.
        if ((stringLength(connection.getUser()) > 0)
                || (stringLength(connection.getPassword()) > 0)) {
            soapClient.setAuthScheme(0);
            soapClient.setUser(connection.getUser());
            soapClient.setPassword(connection.getPassword());
        }
        return 0;
    }

    /**
     * Builds and sends the prepared request and returns 0 on success. Any SoapClientException is
     * turned into a status event and then a ServiceException with the same code and text.
     */
    private int sendSoapRequest() throws ServiceException {
        int returnCode = 0;

        try {
            soapClient.buildRequest();
            long t = 0;
            // The clock is read only when performance logging is on, and the logged time covers
            // sendRequest but not buildRequest.
            if (isLogPerformanceData()) {
                t = nowMillis();
            }
            soapClient.sendRequest();
            if (isLogPerformanceData()) {
                t = nowMillis() - t;
                logPerformance("Send SOAP request ",
                        soapClient.getRequestName(), t);
            }
        } catch (SoapClientException soap) {
            returnCode = soap.getCode();
            HexBuffer tk = new HexBuffer();
            // For code 173 the message is the SOAP fault code and fault string joined by ':'; any
            // other code uses the exception's own error message.
            if (returnCode == 173) {
                tk.setText(soapClient.getFaultCode());
                tk.append(':');
                tk.append(soapClient.getFaultString());
            } else {
                tk.setText(StringUtil.getErrorMessage(soap));
            }
            // The status event fires only if a listener is set and raiseEvents is true; the
            // exception is thrown either way.
            reportStatus(returnCode, tk.getText());
            throw new ServiceException(soap.getCode(), tk.getText());
        }

        return returnCode;
    }
}
