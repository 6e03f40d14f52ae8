/*
 * Bridges a request object (SapRfcFunction) to the JCo library through static methods and two
 * shared singletons: an in-memory destination registry and a per-scope session reference cache,
 * both registered with the JCo Environment under a static lock. connect stores connection
 * properties in the registry under the session id, pings the server and begins a stateful context,
 * and disconnect ends that context and releases the registry entry. loadFunctionInfo fetches
 * function metadata and describeFunction turns it into FunctionField vectors plus FixedWidthTable
 * descriptors. invokeFunction copies those values into the JCoFunction, executes it (optionally
 * under a transaction id) and reads the results back, so the calls must come in that order.
 */
package CyvaRix;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.DataProviderException;
import com.sap.conn.jco.ext.DefaultSessionReferenceProvider;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.rt.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLContext;

// SAP JCo 接口
public class JCoConnector {
    /**
     * Serializes registration with the JCo Environment and the registry, so two threads connecting
     * at once cannot both register a provider or race on the same destination entry.
     */
    public static Object lock = new Object();

    /**
     * The single registry for the process, built in the static block; connect registers it with
     * JCo or splices it into an already registered provider's list.
     */
    public static DestinationRegistry dataProvider;
    /**
     * Hex form of the registry's identity hash, fixed once the class has loaded.
     */
    static final String identityHex;

    static {
        // The registry must exist before identityHex is derived from it, which is why both are set
        // in the same static block in this order.
        dataProvider = new DestinationRegistry();
        identityHex = Integer.toHexString(System.identityHashCode(dataProvider));
    }

    /**
     * Shared session reference provider; releaseAndRemove evicts a scope from it when a connection
     * is torn down.
     */
    public static SessionRefCache sessionProvider = new SessionRefCache();

    /**
     * Idempotent: a request that already holds a destination returns at once. The session id
     * becomes the destination name, so repeated connects within one session share a single
     * registry entry whose reference count rises each time.
     */
    public static void connect(SapRfcFunction p_rfc) 
    {
        JCoDestination destination = null;
        String destName = null;
        String registeredName = null;
        // Set only once the context has begun; the finally block relies on it to undo the
        // registration after any failure, including runtime exceptions.
        boolean retOk = false;

        // A non-null jcoDestination means connected; disconnect clears it, so connect can be
        // called again afterwards.
        if (p_rfc.jcoDestination != null) {
            return;
        }

        // Use the session id as the destination name.
        destName = p_rfc.getSessionId();

        try {
            // The provider checks and registerDestination run under one lock so that "check, then
            // register" cannot interleave with another thread.
            synchronized (lock) {
                // JCo accepts only one destination data provider, so when another one is already
                // installed, this registry is added to that provider's internal list instead.
                if (!Environment.isDestinationDataProviderRegistered()) {
                    Environment.registerDestinationDataProvider(JCoConnector.dataProvider);
                } else {
                    // 已有其他provider注册时, 将本provider加入其内部列表。
                    refreshProviderRegistration();
                }

                // Installed only once; the cache keeps one session reference per scope name, which
                // is the value later passed as the second argument of getDestination.
                if(!Environment.isSessionReferenceProviderRegistered()) {
                    Environment.registerSessionReferenceProvider(JCoConnector.sessionProvider);
                }

                // buildProperties(false) sends the stored logon ticket rather than asking for a
                // new one. If the name is already registered only its count rises and the first
                // set of properties stays in effect.
                dataProvider.registerDestination(destName, dataProvider.buildProperties(p_rfc, false));
                // Recorded only after registration succeeds, so a failure before this point leaves
                // it null and the cleanup release does nothing.
                registeredName = destName;
            }

            // Values from 1 to 3600 seconds are passed through; anything else becomes 3600, for
            // example 0 or 5000 both give "3600". The value goes through the static JCo call and
            // is not tied to this destination.
            if( p_rfc.getTimeout() >= 1 && p_rfc.getTimeout() <= 3600 ) {
                JCo.setMiddlewareProperty("jrfc.client_connect_timeout", "" + p_rfc.getTimeout()); 
            } else {
                JCo.setMiddlewareProperty("jrfc.client_connect_timeout", "3600");
                p_rfc.logMessage("The timeout of JCo library is greater than 0 and less than or equal to 3600. Changing the timeout from "+p_rfc.getTimeout()+" to 3600.");
            }

            // If it fails, an exception will be thrown.
            destination = JCoDestinationManager.getDestination(destName, p_rfc.getDestination());

            // Test a real network connection by sending ping!
            destination.ping();

            // Begins a stateful context so every later call on this destination reuses one server
            // session until disconnect calls JCoContext.end.
            if (destination != null) {
                JCoContext.begin(destination);

                // Publishing the destination and its name marks the request as connected; other
                // methods test jcoDestination for that.
                p_rfc.jcoDestination = destination;
                p_rfc.destinationName = destName;
                retOk = true;
            }

        } catch (JCoException e) {
            // JCo errors surface as ServiceException 816 with the cause attached; the finally
            // block still runs and releases the entry.
            throw new ServiceException(e, 816, StringUtil.describeError(e));
        } finally {
            // On any failure the session scope is evicted and the registry reference dropped; with
            // registeredName null the release is a no-op.
            if (!retOk) {
                releaseAndRemove(p_rfc, registeredName);
            }
        }
    }

    /**
     * 获取单点登陆ticket, 使用后释放临时的destination。
     */
    public static void fetchSsoTicket(SapRfcFunction p_rfc) {
        // Uses a temporary destination whose name ends in "SSOTicket", so it never collides with
        // the entry connect keeps for the same session.
        JCoDestination destination = null;
        String destName = null;
        String registeredName = null;
        boolean beginContext = false;
        // Holds the first failure so cleanup can run to the end before it is thrown; a failure to
        // end the context is kept only when nothing failed earlier.
        ServiceException removeMessage = null;

        // Use the session id as the destination name.
        destName = p_rfc.getSessionId() + "SSOTicket";

        try {
            synchronized (lock) {
                if (!Environment.isDestinationDataProviderRegistered()) {
                    Environment.registerDestinationDataProvider(JCoConnector.dataProvider);
                } else {
                    // 已有其他provider注册时, 将本provider加入其内部列表。
                    refreshProviderRegistration();
                }

                // buildProperties(true) sets getsso2 instead of sending an existing ticket, asking
                // the server to issue a ticket at logon.
                dataProvider.registerDestination(destName, dataProvider.buildProperties(p_rfc, true));
                registeredName = destName;
            }

            if( p_rfc.getTimeout() >= 1 && p_rfc.getTimeout() <= 3600 ) {
                JCo.setMiddlewareProperty("jrfc.client_connect_timeout", "" + p_rfc.getTimeout());
            } else {
                JCo.setMiddlewareProperty("jrfc.client_connect_timeout", "3600");
                p_rfc.logMessage("The timeout of JCo library is greater than 0 and less than or equal to 3600. Changing the timeout from "+p_rfc.getTimeout()+" to 3600.");
            }

            // If it fails, an exception will be thrown.
            destination = JCoDestinationManager.getDestination(destName);

            // A context is begun so that the ticket is read from the logged-on session;
            // beginContext records that end must be called.
            if (destination != null) {
                JCoContext.begin(destination);
                beginContext = true;
            }
            // The ticket is written back onto the connection, where a later buildProperties(false)
            // sends it as mysapsso2.
            p_rfc.getConnection().setSsoTicket(destination.getAttributes().getSSOTicket());
        } catch (JCoException e) {
            removeMessage = new ServiceException(e, 816, StringUtil.describeError(e));
        } finally {
            try {
                // The context is ended before the release, so the registry entry is removed only
                // after JCo has finished with it.
                if (beginContext) {
                    JCoContext.end(destination);
                }
            } catch (JCoException e) {
                // An error while ending becomes the thrown error only if the fetch itself
                // succeeded; otherwise it is only logged, so the first cause wins.
                if (removeMessage == null) {
                    removeMessage = new ServiceException(e, 816, StringUtil.describeError(e));
                } else {
                    p_rfc.logMessage("Failed to end the temporary JCo context: " + StringUtil.describeError(e));
                }
            } finally {
                // Runs whether or not ending succeeded, so the temporary entry is always released.
                releaseQuietly(p_rfc, registeredName);
            }
        }

        // Thrown only after all cleanup has finished.
        if (removeMessage != null) {
            throw removeMessage;
        }
    }

    /**
     * Ends the stateful context begun by connect; the finally block releases the entry and clears
     * the request's fields even when end throws, so the request is left disconnected either way.
     */
    public static void disconnect(SapRfcFunction p_rfc) {
        String destName;

        // 已经disconnected。
        if (p_rfc.jcoDestination == null) {
            return;
        }

        // Captured before releaseAndRemove clears the field on the request.
        destName = p_rfc.destinationName;
        try {
            JCoContext.end((JCoDestination) p_rfc.jcoDestination);
        } catch (JCoException e) {
            throw new ServiceException(e, 816, StringUtil.describeError(e));
        } finally {
            releaseAndRemove(p_rfc, destName);
        }
    }

    /**
     * Adds a reference only to a name that is already registered and returns false otherwise; it
     * never creates an entry.
     */
    public static boolean acquireDestination(String p_destName) {
        return JCoConnector.dataProvider.acquireReference(p_destName);
    }

    /**
     * Must balance each successful acquireDestination; when the count falls to zero the entry is
     * removed and JCo is told.
     */
    public static void releaseDestination(String p_destName) {
        JCoConnector.dataProvider.releaseReference(p_destName);
    }

    /**
     * Drops the repository's cached metadata so the next getFunction fetches it from the server
     * again; requires an open connection.
     */
    public static void clearRepository(SapRfcFunction p_rfc) {
        JCoRepository repository = null;
        Object destination = p_rfc.jcoDestination;
        if (destination == null) {
            throw new ServiceException(807, "Not connected to SAP system.");
        }

        try {
            repository = ((JCoDestination) destination).getRepository();
            if (repository == null) {
                throw new ServiceException(816, "JCoRepository is null, please check connection parameter.");
            }
            repository.clear();
        } catch (JCoException e) {
            // Only the message is kept here, not the cause.
            throw new ServiceException(816, e.getMessage());
        }
    }

    /**
     * Rebuilds the request's parameter and table descriptors from JCo metadata. Descriptor order
     * matters: first come the function's table parameters in JCo order at positions 0 to
     * tableParamCount - 1, which readFunctionResults and writeFunctionParams address by
     * getTable(idx); then descriptors for export, import and changing structures and tables are
     * appended. Those come from Hashtables with unspecified order, so their positions can vary,
     * but each FunctionField records its own descriptor index.
     */
    public static void describeFunction(Object p_function, SapRfcFunction p_rfc) {
        int i, len;
        String jcoDesc;
        JCoMetaData metaData;
        Vector importParams;
        Vector exportParams;
        Vector changingParams;
        Vector tables;
        int tableCount = 0;

        importParams = p_rfc.getRequestParams();
        exportParams = p_rfc.getResponseParams();
        changingParams = p_rfc.getChangingParams();
        tables = p_rfc.tables;

        // Zeroed first so that an exception partway through leaves no stale count behind.
        p_rfc.tableParamCount = 0;

        JCoFunction function = (JCoFunction) p_function;
        JCoParameterList exportParameterList = function.getExportParameterList();
        JCoParameterList importParameterList = function.getImportParameterList();
        JCoParameterList changingParameterList = function.getChangingParameterList();
        JCoParameterList jcoTables = function.getTableParameterList();

        // Clearing makes a second describe replace the descriptors instead of appending
        // duplicates.
        importParams.clear();
        exportParams.clear();
        changingParams.clear();
        tables.clear();

        // Each map goes from a parameter's position in its list (Integer) to the record metadata
        // of a structure or table parameter, filled by collectParamFields.
        Hashtable importTables = new Hashtable();
        Hashtable importStructs = new Hashtable();
        Hashtable exportStructs = new Hashtable();
        Hashtable exportTables = new Hashtable();
        Hashtable changingStructs = new Hashtable();
        Hashtable changingTables = new Hashtable();
        JCoRecordMetaData jcoRecordMetaData;

        // The request flag is true for changing parameters too; it only chooses the wording of the
        // missing-metadata error.
        collectParamFields(importParams, importParameterList, true, importTables, importStructs);
        collectParamFields(exportParams, exportParameterList, false, exportTables, exportStructs);
        collectParamFields(changingParams, changingParameterList, true, changingTables, changingStructs);

        // A function without table parameters has a null list, and tableCount stays 0.
        if (jcoTables != null) {
            metaData = jcoTables.getMetaData();
            if (metaData == null) {
                throw new ServiceException(802, "Can't get function table parameter meta data list.");
            }
            JCoListMetaData jcoListMetadata = null;

            // Optional flags exist only on list metadata; without it, addRecordField marks the
            // table optional.
            if (metaData instanceof JCoListMetaData) {
                jcoListMetadata = (JCoListMetaData) metaData;
            }

            for (i = 0; i < metaData.getFieldCount(); i++) {
                String jcoName = metaData.getName(i);
                jcoRecordMetaData = metaData.getRecordMetaData(i);
                jcoDesc = metaData.getDescription(i);
                // The line length is the record length of the row type, not a parameter length.
                len = jcoRecordMetaData.getRecordLength();
                if (jcoListMetadata == null) {
                    addRecordField(jcoName, len, jcoRecordMetaData, true, tables);
                } else {
                    boolean jcoTableOptional = jcoListMetadata.isOptional(i);

                    addRecordFieldFull(jcoName, len, jcoRecordMetaData, true, jcoTableOptional, tables, jcoDesc);
                }
                // Counts only true table parameters; the descriptors appended below are not
                // counted.
                tableCount++;
            }
        }

// response parameters (exports from SAP)
        addRecordFields(exportParams, exportStructs, false, tables);
        // Structures go before tables within each group; each call points its parameters at the
        // descriptor it appends.
        addRecordFields(exportParams, exportTables, true, tables);

// request parameters (imports to SAP)
        addRecordFields(importParams, importStructs, false, tables);
        addRecordFields(importParams, importTables, true, tables);

// changing parameters
        addRecordFields(changingParams, changingStructs, false, tables);
        addRecordFields(changingParams, changingTables, true, tables);

        // Written last, once all descriptors exist.
        p_rfc.tableParamCount = tableCount;
    }

    /**
     * Looks the function up in the destination's repository, times the lookup when performance
     * logging is on, stores the JCoFunction on the request and then builds the descriptors.
     */
    public static void loadFunctionInfo(String p_functionName, SapRfcFunction p_rfc) {
        Object jcoEx = p_rfc.jcoDestination;
        if (jcoEx == null) {
            throw new ServiceException(807, "Not connected to SAP system.");
        }

        JCoDestination destination = (JCoDestination) jcoEx;
        JCoFunction function = null;

        try {
            long t1 = 0;
            if( p_rfc.isLogPerformanceData() ) {
                t1 = SapRfcFunction.nowMillis();
            }
            JCoRepository repository = destination.getRepository();
            if (repository == null) {
                throw new ServiceException(816, "JCoRepository is null, please check connection parameter.");
            }

            // A null result means the repository has no such function, which the next check turns
            // into error 802.
            function = repository.getFunction(p_functionName);

            if (function == null) {
                throw new ServiceException(802, "Can't get function " + p_functionName + " information from SAP system.");
            }
            // Stored before describeFunction so invokeFunction can later find it on the request.
            p_rfc.jcoFunction = function;
            if( p_rfc.isLogPerformanceData() ) {
                p_rfc.logPerformance("JCo Get Function Info ", p_functionName, SapRfcFunction.nowMillis() - t1);
            }
        } catch (JCoException e) {
            throw new ServiceException(816, e.getMessage());
        }

        // Kept outside the try because describeFunction throws ServiceException, not JCoException.
        describeFunction(function, p_rfc);
    }

    /**
     * Evicts the session scope used in connect's getDestination, clears the request's connection
     * fields so connect can run again, then drops the registry reference.
     */
    private static void releaseAndRemove(SapRfcFunction p_rfc, String p_destName) {
        JCoConnector.sessionProvider.evict(p_rfc.getDestination());
        p_rfc.jcoDestination = null;
        p_rfc.destinationName = null;

        releaseQuietly(p_rfc, p_destName);
    }

    /**
     * Cleanup must not mask the error that caused it, so runtime failures (for example from the
     * deletion listener) are logged instead of thrown.
     */
    private static void releaseQuietly(SapRfcFunction p_rfc, String p_destName) {
        try {
            JCoConnector.dataProvider.releaseReference(p_destName);
        } catch (RuntimeException e) {
            p_rfc.logMessage("Failed to release the JCo destination "
                    + p_destName + ": " + StringUtil.describeError(e));
        }
    }

    /**
     * For each structure or table parameter, appends a descriptor and links the FunctionField to
     * it. Example: with two table descriptors already present, an export structure at parameter
     * position 3 gets its descriptor at position 2, so that field's index becomes 2 and its table
     * type the structure name.
     */
    private static void addRecordFields(Vector p_params, Hashtable p_hashTable, boolean p_isTable, Vector p_tables) {
        for (Object key : p_hashTable.keySet()) {
            int index = (Integer) key;
            JCoRecordMetaData metaData = (JCoRecordMetaData) p_hashTable.get(key);
            FunctionField parameter = (FunctionField) p_params.elementAt(index);
            // The parameter length already holds the record length, set in collectParamFields.
            int len = parameter.getLength();

            addRecordField(parameter.getName(), len, metaData, p_isTable, p_tables);

            // The descriptor just added is always the last element, since addRecordField appends.
            int idx = p_tables.size() - 1;
            FixedWidthTable table = (FixedWidthTable) p_tables.elementAt(idx);
            parameter.setIndex(idx);
            parameter.setTableType(table.getStructureName());
        }
    }

    /**
     * Shorthand with the optional flag true and no description.
     */
    private static void addRecordField(String p_rowName, int p_recordLength, JCoRecordMetaData p_jcoRecordMetaData, boolean p_repeats, Vector p_tables) {
        addRecordFieldFull(p_rowName, p_recordLength, p_jcoRecordMetaData, p_repeats, true, p_tables, null);
    }

    /**
     * Builds one descriptor with a column per record field; non-repeating records (structures) are
     * fixed at one row, while tables keep the descriptor's default row count until data arrives.
     */
    private static void addRecordFieldFull(String p_rowName, int p_recordLength,
            JCoRecordMetaData p_jcoRecordMetaData, boolean p_repeats, boolean p_tableOptional,
            Vector p_tables, String p_description) {
        FixedWidthTable rowDesc = new FixedWidthTable();
        rowDesc.setBinary(false);
        rowDesc.setRowName(p_rowName);
        rowDesc.setDescription(p_description);
        rowDesc.setLineLength(p_recordLength);
        rowDesc.setStructureName(p_jcoRecordMetaData.getName());
        rowDesc.setOptional(p_tableOptional);
        addStructureFields(rowDesc, p_jcoRecordMetaData);

        if (!p_repeats) {
            rowDesc.setRowCount(1);
        }

        p_tables.addElement(rowDesc);
    }

    /**
     * Adds columns in record field order, so column j matches JCo field j; readTable,
     * readStructure, fillTable and fillStructure all rely on that alignment.
     */
    private static void addStructureFields(FixedWidthTable p_rowDesc, JCoRecordMetaData p_jcoRecordMetaData) {
        int type;
        for (int i = 0; i < p_jcoRecordMetaData.getFieldCount(); i++) {
            String fieldName = p_jcoRecordMetaData.getName(i);
            type = p_jcoRecordMetaData.getType(i);

            // Type 99 is folded into 5 so that nested table columns take the table branch of
            // readField and writeField.
            if (type == 99) {
                type = 5;
            }

            // Every column is given offset 0 and an empty initial value; length, decimals and
            // description come from the record.
            p_rowDesc.addFullColumn(fieldName, 0,
                    p_jcoRecordMetaData.getLength(i), p_jcoRecordMetaData.getDecimals(i), type, "",
                    p_jcoRecordMetaData.getDescription(i));
        }
    }

    /**
     * Appends one FunctionField per parameter in metadata order, so a field's position in the
     * vector equals its JCo parameter index; readParam and writeParam pass that position back to
     * JCo. A null list (no parameters of that kind) adds nothing.
     */
    private static void collectParamFields(Vector p_params, JCoParameterList p_jcoParams, boolean p_isRequest,
            Hashtable p_tables, Hashtable p_structs) {
        int i;
        String fieldName, fieldDesc, recordName = "";

        if (p_jcoParams != null) {
            JCoMetaData metaData = p_jcoParams.getMetaData();
            if (metaData == null) {
                // Changing parameters are reported as "request" here as well, since connect passes
                // true for them.
                String parameters;
                if (p_isRequest) {
                    parameters = "request";
                } else {
                    parameters = "response";
                }

                throw new ServiceException(802,
                        "Can't get function " + parameters + " parameter meta data list.");
            }
            JCoListMetaData jcoListMetadata = null;

            if (metaData instanceof JCoListMetaData) {
                jcoListMetadata = (JCoListMetaData) metaData;
            }

            for (i = 0; i < metaData.getFieldCount(); i++) {
                fieldName = metaData.getName(i);
                fieldDesc = metaData.getDescription(i);

                int precision = metaData.getDecimals(i);
                int length = metaData.getLength(i);
                int type = metaData.getType(i);
                recordName = metaData.getRecordTypeName(i);
                JCoRecordMetaData jcoRecordMetaData = metaData.getRecordMetaData(i);

                // Types 99 and 5 are both recorded as tables and stored as 5; the parameter length
                // becomes the row's record length.
                if (type == 99 || type == 5) {
                    p_tables.put(new Integer(i), jcoRecordMetaData);
                    length = jcoRecordMetaData.getRecordLength();
                    type = 5;
                }

                // Structures go into their own map and also take the record length.
                if (type == 17) {
                    p_structs.put(new Integer(i), jcoRecordMetaData);
                    length = jcoRecordMetaData.getRecordLength();
                }

                // The optional flag is read only when list metadata is available.
                if (jcoListMetadata == null) {
                    p_params.addElement(new FunctionField(fieldName, "", recordName, type, precision, length, fieldDesc));
                } else {
                    boolean fieldIsOptional = jcoListMetadata.isOptional(i);

                    p_params.addElement(new FunctionField(fieldName, "", recordName, type, precision, length, fieldDesc, fieldIsOptional));
                }
            }
        }
    }

    /**
     * Asks the server for a new transaction id and stores it into p_key.
     */
    public static void createTransactionId(Object p_destination, HexBuffer p_key) {
        JCoDestination destination = (JCoDestination) p_destination;
        // Casting null gives null, so the check after the cast still catches a missing connection.
        if (destination == null) {
            throw new ServiceException(807, "Not connected to SAP system.");
        }

        try {
            p_key.setBytes(destination.createTID());
        } catch (JCoException e) {
            throw new ServiceException(816, e.getMessage());
        }
    }

    /**
     * Transfers the parameters into the function, executes it, then reads everything back into the
     * same vectors. With p_transaction equal to 1 the call runs under a transaction id: an empty
     * id is created here, an id of any length other than 24 fails with 812, and after execution
     * the id is confirmed. Any other value executes synchronously.
     */
    public static void invokeFunction(String p_functionName, SapRfcFunction p_rfc,
            Object p_destination, Object p_function, int p_transaction, HexBuffer p_transactionId,
            Vector p_requestParams, Vector p_responseParams, Vector p_changingParams,
            Vector p_tableDescriptor, int p_tableCount) {
        if (p_destination == null) {
            throw new ServiceException(807, "Not connected to SAP system.");
        }

        if (p_function == null) {
            throw new ServiceException(808, "Null function description handler, call GetFunctionInfo before attempting this operation.");
        }

        try {
            long t1 = 0;
            JCoFunction function = (JCoFunction) p_function;
            JCoDestination destination = (JCoDestination) p_destination;
            // resetOnly true resets the export (response) holders before the call; imports,
            // changing parameters and tables are written.
            writeFunctionParams(p_functionName, p_rfc, function, true, p_responseParams, p_requestParams, p_changingParams, p_tableDescriptor, p_tableCount);
            // Parameters has been transferred to the JCoFunction at this point.

            if (p_transaction == 1) {
                // A freshly created id is written back into p_transactionId, so the caller can see
                // which id was used.
                if (p_transactionId.getLength() == 0) {
                    createTransactionId(p_destination, p_transactionId);
                } else if (p_transactionId.getLength() != 24) {
                    throw new ServiceException(812, "Invalid transaction id, the length of transaction id must be 24.");
                }

                String transID = p_transactionId.getHex();
                if( p_rfc.isLogPerformanceData() ) {
                    t1 = SapRfcFunction.nowMillis();
                }
                function.execute(destination, transID);
                // Confirmation follows only a successful execute; if execute throws, the
                // JCoException skips it and becomes error 816.
                destination.confirmTID(transID);
                if( p_rfc.isLogPerformanceData() ) {
                    p_rfc.logPerformance("JCo Invoke function ", p_functionName, SapRfcFunction.nowMillis() - t1);
                }
            } else {
                if( p_rfc.isLogPerformanceData() ) {
                    t1 = SapRfcFunction.nowMillis();
                }
                function.execute((JCoDestination) p_destination);
                if( p_rfc.isLogPerformanceData() ) {
                    p_rfc.logPerformance("JCo Invoke function ", p_functionName, SapRfcFunction.nowMillis() - t1);
                }
            }

            // Runs only after a successful execution.
            readFunctionResults(p_functionName, p_rfc, function, p_responseParams, p_requestParams, p_changingParams, p_tableDescriptor, p_tableCount);
        } catch (JCoException e) {
            throw new ServiceException(816, e.getMessage());
        }
    }

    /**
     * Copies values from the executed function into the vectors: exports, then imports, then
     * changing parameters, then the first p_tableCount table descriptors, logging export and
     * changing bytes. Afterwards it points the request's cursor at the first descriptor.
     */
    public static void readFunctionResults(String p_functionName, SapRfcFunction p_rfc,
            Object p_function, Vector p_responseParams, Vector p_requestParams, Vector p_changingParams,
            Vector p_tableDescriptor, int p_tableCount) {
        JCoFunction function = (JCoFunction) p_function;
        JCoParameterList importParameterList, exportParameterList, changingParameterList, tables;

        exportParameterList = function.getExportParameterList();
        importParameterList = function.getImportParameterList();
        changingParameterList = function.getChangingParameterList();
        tables = function.getTableParameterList();

        for (int idx = 0; idx < p_responseParams.size(); idx++) {
            FunctionField parameter = (FunctionField) p_responseParams.elementAt(idx);
            readParam(p_functionName, p_rfc, parameter, exportParameterList, idx, p_tableDescriptor);
            p_rfc.logIndexedBytes(parameter.getName(), parameter.getType(), parameter.getScale(), parameter.getBytes());
        }

        for (int idx = 0; idx < p_requestParams.size(); idx++) {
            // Imports are read back too, so structure and table imports are refreshed from the
            // function.
            readParam(p_functionName, p_rfc, (FunctionField) p_requestParams.elementAt(idx), importParameterList, idx, p_tableDescriptor);
        }

        for (int idx = 0; idx < p_changingParams.size(); idx++) {
            FunctionField parameter = (FunctionField) p_changingParams.elementAt(idx);
            // Changing holders are reset before the read so the returned value replaces the one
            // that was sent.
            parameter.valueHolder.reset();
            readParam(p_functionName, p_rfc, parameter, changingParameterList, idx, p_tableDescriptor);
            p_rfc.logIndexedBytes(parameter.getName(), parameter.getType(), parameter.getScale(), parameter.getBytes());
        }

        // The table list is non-null whenever p_tableCount is above 0, because describeFunction
        // counts only entries of that list.
        for (int idx = 0; idx < p_tableCount; idx++) {
            readTable(p_functionName, p_rfc, (FixedWidthTable) p_tableDescriptor.elementAt(idx), tables.getTable(idx), p_tableDescriptor);
        }

        // Cursor control -- set the current table to be the first one seen, and the current row to be the first row.
        if (p_rfc.getTableCount() > 0) {
            // currentTable is set first, then the row count is asked for; currentRow becomes 0
            // only if there is at least one row.
            p_rfc.currentTable = 0;

            if (p_rfc.getRowCount() > 0) {
                p_rfc.currentRow = 0;
            } else {
                p_rfc.currentRow = -1;
            }
        } else {
            // -1 in both means there is no table to walk.
            p_rfc.currentTable = -1;
            p_rfc.currentRow = -1;
        }
    }

    /**
     * readField may append a descriptor for a structure or table parameter that had none (index
     * -1) and return its position; storing it back lets later calls reuse that descriptor.
     */
    private static void readParam(String p_functionName, SapRfcFunction p_rfc, FunctionField p_param, 
            JCoParameterList p_jcoParams, int p_idx, Vector p_tableDescriptor) {
        int tableIndex = readField(p_functionName, p_rfc, p_jcoParams, p_idx, p_param.getType(),
                p_param.valueHolder, p_param.getIndex(), p_param.getName(), p_tableDescriptor);

        if (tableIndex != p_param.getIndex()) {
            p_param.setIndex(tableIndex);
        }
    }

    /**
     * Refills a descriptor from a JCo table, one JCo row at a time. Each row's columns are read
     * into fresh holders, logged, and, when isParseTables is false, discarded again, so with three
     * JCo rows the descriptor ends with zero rows and currentRow stays 0 throughout.
     */
    private static void readTable(String p_functionName, SapRfcFunction p_rfc, FixedWidthTable p_rowBuffer, 
            JCoTable p_table, Vector p_tableDescriptor) {
        byte[] tblRowData;

//  After readField() is called for TABLE field, p_rfc.currentTable will be changed to new table.
//  We will use IndexOf() to fix the currentTable pointer.
        if (p_rowBuffer == null || p_table == null) {
            return;
        }

        // Nested table columns call readTable recursively and move currentTable, so it is
        // recomputed from the descriptor's position.
        p_rfc.currentTable = p_tableDescriptor.indexOf(p_rowBuffer);

        // Old rows are dropped so results never mix with earlier data.
        p_rowBuffer.setRowCount(0);

        for (int i = 0; i < p_table.getNumRows(); i++) {
            p_rowBuffer.addRow();                                         // append a blank row

            // The last row index; with parsing off it is always 0 because the buffer is emptied
            // after each row.
            p_rfc.currentRow = p_rowBuffer.getRowCount() - 1;

            ColumnResultTable row = p_rowBuffer.getRow(p_rfc.currentRow);
            // Moves JCo's row cursor, so reads by column index j below come from row i.
            p_table.setRow(i);

            for (int j = 0; j < row.size(); j++) {
                ValueHolder valueHolder = new ValueHolder();
                int tableIndex = readField(p_functionName, p_rfc, p_table, j, 
                        row.typeAt(j), valueHolder, row.indexAt(j), row.nameAt(j), p_tableDescriptor);

                // Nested descriptors created on first use are remembered in the row's column
                // index.
                if (tableIndex != row.indexAt(j)) {
                    row.setIndexAt(j, tableIndex);
                }

                // 正式设置字段的值
                ColumnDescriptor column = (ColumnDescriptor) row.getColumns().get(j);
                // The value is placed on the column only after readField, so a structure or table
                // column ends with whatever the holder carries.
                column.data = valueHolder.getData();
                // When enabled, each column's label also receives JCo's string form of the field.
                if (p_rfc.isIncludeColumnStr()) {
                    column.setLabel(p_table.getString(j));
                }
            }

            // Row bytes are built only when requested; otherwise null is logged for the row.
            tblRowData = null;
            if (p_rfc.isIncludeTableRowData()) {
                tblRowData = p_rowBuffer.getRowData(p_rfc.currentRow, p_rfc);
            }
            p_rfc.logBytes(p_rowBuffer.getRowName(), tblRowData);

            // Log fields
            for (int j = 0; j < row.size(); j++) {
                ColumnDescriptor column = (ColumnDescriptor) row.getColumns().get(j);
                p_rfc.logTaggedBytes(p_rowBuffer.getRowName(), column.getName(), column.getType(), column.getLength(), column.getData());
            }

            // Keep only the current row unless tables are parsed.
            if (!p_rfc.isParseTables()) {
                // Keeps only the current row unless tables are parsed, as the existing note says;
                // the row count returns to 0 here.
                p_rowBuffer.setRowCount(0);
            }
        }
    }

    /**
     * Same as readTable for a single record: the descriptor is forced to one row and each column
     * is read, stored and logged at once.
     */
    private static void readStructure(String p_functionName, SapRfcFunction p_rfc, FixedWidthTable p_rowBuffer,
            JCoStructure p_jcoStructure, Vector p_tableDescriptor) {
        if (p_rowBuffer == null || p_jcoStructure == null) {
            return;
        }

        // Row count 1 guarantees getRow(0) exists for the loop.
        p_rowBuffer.setRowCount(1);

        for (int j = 0; j < p_rowBuffer.getRow(0).size(); j++) {
            ValueHolder valueHolder = new ValueHolder();
            int tableIndex = readField(p_functionName, p_rfc, p_jcoStructure, j,
                    p_rowBuffer.getRow(0).typeAt(j), valueHolder, p_rowBuffer.getRow(0).indexAt(j),
                    p_rowBuffer.getRow(0).nameAt(j), p_tableDescriptor);

            if (tableIndex != p_rowBuffer.getRow(0).indexAt(j)) {
                p_rowBuffer.getRow(0).setIndexAt(j, tableIndex);
            }

            // 正式设置字段的值
            ColumnDescriptor column = (ColumnDescriptor) p_rowBuffer.getRow(0).getColumns().get(j);
            column.data = valueHolder.getData();
            if (p_rfc.isIncludeColumnStr()) {
                column.setLabel(p_jcoStructure.getString(j));
            }

            // Log fields
            p_rfc.logTaggedBytes(p_rowBuffer.getRowName(), column.getName(), column.getType(), column.getLength(), column.getData());
        }
    }

    /**
     * Reads field p_idx of any record by the descriptor's type code into p_valueHolder and returns
     * the descriptor index for structure or table fields. When that index is -1, a descriptor is
     * built from the live metadata, appended, and its position returned for the caller to store.
     */
    private static int readField(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx, int p_type, ValueHolder p_valueHolder, 
            int p_tableTypeIdx, String p_recordTypeName, Vector p_tableDescriptor) {
        JCoTable table;
        JCoStructure jcoStructure;

        // A null record, such as a parameter list a function lacks, leaves the holder untouched
        // and the index unchanged.
        if (p_record == null) {
            return p_tableTypeIdx;
        }

        switch (p_type) {
            // These types are copied as raw bytes.
            case 0:
            case 29:
            case 30:
                p_valueHolder.setData(readBytes(p_functionName, p_rfc, p_record, p_idx));
                break;
            // The string is loaded into a HexBuffer, dashes are removed and the hex form is
            // encoded before storage.
            case 1: {
                HexBuffer buffer = new HexBuffer();
                buffer.setBytes(readString(p_functionName, p_rfc, p_record, p_idx));

                FixedWidthTable.stripDashes(buffer);
                p_valueHolder.setData(Encoder.encode(buffer.getHex(), false));
                break;
            }
            case 2:
                p_valueHolder.setData(readString(p_functionName, p_rfc, p_record, p_idx));
                break;
            // Same as type 1 but removing colons.
            case 3: {
                HexBuffer buffer = new HexBuffer();
                buffer.setBytes(readString(p_functionName, p_rfc, p_record, p_idx));

                FixedWidthTable.stripColons(buffer);
                p_valueHolder.setData(Encoder.encode(buffer.getHex(), false));
                break;
            }
            // Reads the nested table; a known descriptor is refilled recursively through
            // readTable.
            case 5: {
                table = readTableField(p_functionName, p_rfc, p_record, p_idx);
                if (table != null) {
                    FixedWidthTable rowBuffer = null;

                    // A non-negative index comes from describeFunction or an earlier call.
                    if (p_tableTypeIdx != -1) {
                        rowBuffer = (FixedWidthTable) p_tableDescriptor.elementAt(p_tableTypeIdx);
                    } else {
                        JCoRecordMetaData jcoRecordMetaData = table.getRecordMetaData();
                        int len = jcoRecordMetaData.getRecordLength();
                        addRecordField(p_recordTypeName, len, jcoRecordMetaData, true, p_tableDescriptor);
                        p_tableTypeIdx = p_tableDescriptor.size() - 1;
                    }
                    if (rowBuffer != null) {
                        readTable(p_functionName, p_rfc, rowBuffer, table, p_tableDescriptor);
                    }
                }
                break;
            }
            // Strips leading zeros but keeps the last character: "000120" gives "120" and "0000"
            // gives "0".
            case 6: {
                String txt = readString(p_functionName, p_rfc, p_record, p_idx);
                while (txt.startsWith("0") && txt.length() > 1) {
                    txt = txt.substring(1);
                }
                p_valueHolder.setData(txt);
                break;
            }
            // Stored as text, for example 1.5 becomes "1.5".
            case 7: {
                double floatData = readDouble(p_functionName, p_rfc, p_record, p_idx);
                p_valueHolder.setData(Double.toString(floatData));
                break;
            }
            // Types 8, 9 and 10 are all held as int; the short read is widened.
            case 8:
                p_valueHolder.setInt(readInt(p_functionName, p_rfc, p_record, p_idx));
                break;
            case 9:
                p_valueHolder.setInt(readShort(p_functionName, p_rfc, p_record, p_idx));
                break;
            case 10:
                p_valueHolder.setInt(readInt(p_functionName, p_rfc, p_record, p_idx));
                break;
            // Structure counterpart of case 5; a new descriptor is added with repeats false, so it
            // holds one row.
            case 17: {
                jcoStructure = readStructureField(p_functionName, p_rfc, p_record, p_idx);

                if (jcoStructure != null) {
                    FixedWidthTable rowBuffer = null;

                    if (p_tableTypeIdx != -1) {
                        rowBuffer = (FixedWidthTable) p_tableDescriptor.elementAt(p_tableTypeIdx);
                    } else {
                        JCoRecordMetaData jcoRecordMetaData = jcoStructure.getRecordMetaData();
                        int len = jcoRecordMetaData.getRecordLength();
                        addRecordField(p_recordTypeName, len, jcoRecordMetaData, false, p_tableDescriptor);
                        p_tableTypeIdx = p_tableDescriptor.size() - 1;
                    }
                    if (rowBuffer != null) {
                        readStructure(p_functionName, p_rfc, rowBuffer, jcoStructure, p_tableDescriptor);
                    }
                }
                break;
            }
            // Both types are read as BigDecimal.
            case 23:
            case 24:
                p_valueHolder.setBigDecimal(readBigDecimal(p_functionName, p_rfc, p_record, p_idx));
                break;
            // Read as a long.
            case 40:
                p_valueHolder.setLong(readLong(p_functionName, p_rfc, p_record, p_idx));
                break;
            // Any other string is stored as it is.
            case 51: {
                String val = readString(p_functionName, p_rfc, p_record, p_idx);
                // An all-zero timestamp is treated as no value.
                if (!StringUtil.isEqual("0000-00-00T00:00:00.0000000", val)) {
                    p_valueHolder.setString(val);
                }
                break;
            }
            // Unknown type codes fall back to raw bytes.
            default:
                p_valueHolder.setData(readBytes(p_functionName, p_rfc, p_record, p_idx));
                break;
        }
        return p_tableTypeIdx;
    }

    /**
     * Copies values from the vectors into the JCo function in the order exports, imports,
     * changing, then the first p_tableCount tables. p_resetOnly affects only the export (response)
     * parameters: when true their holders are reset instead of written. The changing vector may be
     * null; the others may not.
     */
    public static void writeFunctionParams(String p_functionName, SapRfcFunction p_rfc, Object p_function,
            boolean p_resetOnly, Vector p_responseParams, Vector p_requestParams, Vector p_changingParams,
            Vector p_tableDescriptor, int p_tableCount) {
        int idx;
        FunctionField parameter;
        JCoFunction function = (JCoFunction) p_function;
        JCoParameterList exportParameterList, importParameterList, changingParameterList, tables;

        exportParameterList = function.getExportParameterList();
        importParameterList = function.getImportParameterList();
        changingParameterList = function.getChangingParameterList();
        tables = function.getTableParameterList();

        for (idx = 0; idx < p_responseParams.size(); idx++) {
            parameter = (FunctionField) p_responseParams.elementAt(idx);
            writeParam(p_functionName, p_rfc, parameter, exportParameterList, idx, p_resetOnly, p_tableDescriptor);
        }

        for (idx = 0; idx < p_requestParams.size(); idx++) {
            parameter = (FunctionField) p_requestParams.elementAt(idx);
            writeParam(p_functionName, p_rfc, parameter, importParameterList, idx, false, p_tableDescriptor);
        }

        // The null test sits in the loop condition, so a null changing vector is skipped.
        for (idx = 0; (p_changingParams != null) && (idx < p_changingParams.size()); idx++) {
            parameter = (FunctionField) p_changingParams.elementAt(idx);
            writeParam(p_functionName, p_rfc, parameter, changingParameterList, idx, false, p_tableDescriptor);
        }

        // Each table is filled through the handle from getTable and then set back at the same
        // position.
        for (idx = 0; idx < p_tableCount; idx++) {
            FixedWidthTable rowBuffer = (FixedWidthTable) p_tableDescriptor.elementAt(idx);
            JCoTable table = tables.getTable(idx);
            fillTable(p_functionName, p_rfc, rowBuffer, table, p_tableDescriptor);
            tables.setValue(idx, table);
        }
    }

    /**
     * Either resets the holder or writes it to field p_idx; the parameter's tableIndex locates its
     * descriptor for structure and table types.
     */
    private static void writeParam(String p_functionName, SapRfcFunction p_rfc, FunctionField p_param,
            JCoParameterList p_jcoParams, int p_idx, boolean p_resetOnly, Vector p_tableDescriptor) {
        if (p_resetOnly) {
            p_param.valueHolder.reset();
        } else {
            int type = p_param.getType();
            ValueHolder valueHolder = p_param.valueHolder;
            writeField(p_functionName, p_rfc, p_jcoParams, p_idx, type, valueHolder, p_param.tableIndex, p_tableDescriptor);
        }
    }

    /**
     * Replaces a JCo table's contents with the descriptor's rows: clear, append the same number of
     * rows, then write cell by cell. Example: 2 rows of 3 columns give 6 writeField calls, each
     * with a fresh holder loaded from that cell's data.
     */
    private static void fillTable(String p_functionName, 
            SapRfcFunction p_rfc, FixedWidthTable p_srcRowDesc, JCoTable p_jcoTable, 
            Vector p_tableDescriptor) {
        int type;

        if (p_srcRowDesc == null || p_jcoTable == null) {
            return;
        }

        // Clear the existing table contents.
        p_jcoTable.clear();

        // Rows are appended before any setRow, so each index from 0 to count - 1 exists when the
        // cursor moves there.
        p_jcoTable.appendRows(p_srcRowDesc.getRowCount());
        // Set values as necessary.

        for (int i = 0; i < p_srcRowDesc.getRowCount(); i++) {
            // Moves JCo's cursor so writes by column index go into row i.
            p_jcoTable.setRow(i);

            for (int j = 0; j < p_srcRowDesc.getRow(i).size(); j++) {
                type = p_srcRowDesc.getRow(i).typeAt(j);
                ValueHolder valueHolder = new ValueHolder();
                valueHolder.setData(p_srcRowDesc.getRow(i).dataAt(j));
                writeField(p_functionName, p_rfc, p_jcoTable, j, type, valueHolder, p_srcRowDesc.getRow(i).indexAt(j), p_tableDescriptor);
            }
        }
    }

    /**
     * Clears the structure and writes the descriptor's row 0 column by column; structure
     * descriptors are built with one row, so getRow(0) exists.
     */
    private static void fillStructure(String p_functionName, SapRfcFunction p_rfc, FixedWidthTable p_srcRowDesc,
            JCoStructure p_jcoStructure, Vector p_tableDescriptor) {
        int type;

        if (p_srcRowDesc == null || p_jcoStructure == null) {
            return;
        }
        p_jcoStructure.clear();

        for (int j = 0; j < p_srcRowDesc.getRow(0).size(); j++) {
            type = p_srcRowDesc.getRow(0).typeAt(j);
            ValueHolder valueHolder = new ValueHolder();
            valueHolder.setData(p_srcRowDesc.getRow(0).dataAt(j));
            writeField(p_functionName, p_rfc, p_jcoStructure, j, type, valueHolder, p_srcRowDesc.getRow(0).indexAt(j), p_tableDescriptor);
        }
    }

    /**
     * Inverse of readField: converts the holder's value to the JCo type given by p_type and writes
     * it to field p_idx. Unparsable numbers become zero instead of failing, type 14 writes
     * nothing, and structure or table fields are written only when a descriptor index is known.
     */
    private static void writeField(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx, int p_type,
            ValueHolder p_valueHolder, int p_tableTypeIdx, Vector p_tableDescriptor) {
        JCoStructure jcoStructure;
        JCoTable table;
        FixedWidthTable rowBuffer;

        // No record, no write; this mirrors readField.
        if (p_record == null) {
            return;
        }

        switch (p_type) {
            // These types are decoded from the holder's data and sent as strings.
            case 0:
            case 1:
            case 3:
            case 6:
            case 29:
            case 30:
                writeString(p_functionName, p_rfc, p_record, p_idx, Decoder.decode(p_valueHolder.getData()));
                break;
            case 2:
                writeString(p_functionName, p_rfc, p_record, p_idx, p_valueHolder.getString());
                break;
            case 5:
                // Fetches the JCo table from the record, refills it from the descriptor and sets
                // it back, logging start and end when raw logging is on.
                if (p_tableTypeIdx != -1) {
                    rowBuffer = (FixedWidthTable) p_tableDescriptor.elementAt(p_tableTypeIdx);
                    table = readTableField(p_functionName, p_rfc, p_record, p_idx);
                    logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_idx, "Start fill table " + rowBuffer.getRowName());
                    fillTable(p_functionName, p_rfc, rowBuffer, table, p_tableDescriptor);
                    writeTable(p_functionName, p_rfc, p_record, p_idx, table);
                    logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_idx, "End fill table " + rowBuffer.getRowName());
                }
                break;
            case 7:
                double floatvalue = 0.0;
                try {
                    // Bad or missing text leaves 0.0, for example "abc" sends 0.0.
                    floatvalue = Double.parseDouble(p_valueHolder.getString());
                } catch (Exception e) {
                }
                writeDouble(p_functionName, p_rfc, p_record, p_idx, floatvalue);
                break;
            case 8:
                writeInt(p_functionName, p_rfc, p_record, p_idx, p_valueHolder.getInt());
                break;
            case 9:
                // The cast keeps the low 16 bits, so 70000 is sent as 4464.
                writeShort(p_functionName, p_rfc, p_record, p_idx, (short) p_valueHolder.getInt());
                break;
            case 10:
                writeInt(p_functionName, p_rfc, p_record, p_idx, p_valueHolder.getInt());
                break;
            // Type 14 is skipped and nothing is written.
            case 14:
                break;
            case 17:
                // Structure counterpart of case 5.
                if (p_tableTypeIdx != -1) {
                    rowBuffer = (FixedWidthTable) p_tableDescriptor.elementAt(p_tableTypeIdx);
                    jcoStructure = readStructureField(p_functionName, p_rfc, p_record, p_idx);
                    logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_idx, "Start fill structure " + rowBuffer.getRowName());
                    fillStructure(p_functionName, p_rfc, rowBuffer, jcoStructure, p_tableDescriptor);
                    writeStructure(p_functionName, p_rfc, p_record, p_idx, jcoStructure);
                    logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_idx, "End fill structure " + rowBuffer.getRowName());
                }
                break;
            case 23:
            case 24:
                String decimalText = Decoder.decode(p_valueHolder.getData());
                BigDecimal decimal = BigDecimal.ZERO;
                try {
                    // Unparsable text becomes zero, both through the default argument and through
                    // the catch.
                    decimal = StringUtil.parseDecimal(decimalText, BigDecimal.ZERO);
                } catch (ConversionException e) {
                    decimal = BigDecimal.ZERO;
                }
                writeBigDecimal(p_functionName, p_rfc, p_record, p_idx, decimal);
                break;
            case 40:
                String longText = Decoder.decode(p_valueHolder.getData());
                long longVal = 0;
                try {
                    // Same rule for longs: bad text sends 0.
                    longVal = StringUtil.parseLong(longText, 0L);
                } catch (ConversionException e) {
                    longVal = 0;
                }
                writeLong(p_functionName, p_rfc, p_record, p_idx, longVal);
                break;
            case 51: {
                String dateStr = Decoder.decode(p_valueHolder.getData());
                // Empty text is not written, so the field keeps whatever JCo already holds.
                boolean hasValue = !StringUtil.isEmpty(dateStr);
                if (hasValue) {
                    writeString(p_functionName, p_rfc, p_record, p_idx, dateStr);
                }
                break;
            }
            default:
                // Unknown types are written as raw bytes.
                writeBytes(p_functionName, p_rfc, p_record, p_idx, p_valueHolder.getData());
                break;
        }
    }

    /**
     * Logs the value when raw logging is on, then sets it; the other write helpers follow the same
     * pattern.
     */
    public static void writeShort(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, short p_value) {
        if (p_rfc.isLogRawData()) {
            String strLogValue = Short.toString(p_value);
            logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
        }

        p_record.setValue(p_index, p_value);
    }

    private static void writeInt(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, int p_value) {
        if (p_rfc.isLogRawData()) {
            String strLogValue = Integer.toString(p_value);
            logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
        }

        p_record.setValue(p_index, p_value);
    }

    private static void writeDouble(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, double p_value) {
        if (p_rfc.isLogRawData()) {
            String strLogValue = Double.toString(p_value);
            logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
        }

        p_record.setValue(p_index, p_value);
    }

    private static void writeLong(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, long p_value) {
        if (p_rfc.isLogRawData()) {
            String strLogValue = Long.toString(p_value);
            logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
        }

        p_record.setValue(p_index, p_value);
    }

    private static void writeBigDecimal(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, BigDecimal p_value) {
        if (p_rfc.isLogRawData()) {
            String strLogValue = StringUtil.formatDecimal(p_value);
            logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
        }

        p_record.setValue(p_index, p_value);
    }

    /**
     * The log shows one hex byte per input byte, each followed by a space; a null value is not
     * logged but is still set.
     */
    private static void writeBytes(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, byte[] p_value) {
        if (p_rfc.isLogRawData()) {
            if (p_value != null) {
                String strLogValue = "";
                HexBuffer buffer = new HexBuffer();
                for (int i = 0; i < p_value.length; i++) {
                    buffer.appendByte(p_value[i]);
                    buffer.appendChar(' ');
                }
                strLogValue = buffer.getHex();
                logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
            }
        }

        p_record.setValue(p_index, p_value);
    }

    /**
     * Logs the table's metadata name instead of its contents.
     */
    private static void writeTable(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, JCoTable p_value) {
        if (p_rfc.isLogRawData()) {
            if (p_value != null) {
                String strLogValue = "tableName: " + p_value.getMetaData().getName();
                logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
            }
        }

        p_record.setValue(p_index, p_value);
    }

    private static void writeStructure(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, JCoStructure p_value) {
        if (p_rfc.isLogRawData()) {
            if (p_value != null) {
                String strLogValue = "structureName: " + p_value.getMetaData().getName();
                logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
            }
        }

        p_record.setValue(p_index, p_value);
    }

    private static void writeString(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_index, String p_value) {
        if (p_rfc.isLogRawData()) {
            if (p_value != null) {
                String strLogValue = p_value;
                logFieldAccess(p_functionName, p_rfc, p_record, true, "", p_index, strLogValue);
            }
        }

        p_record.setValue(p_index, p_value);
    }

    /**
     * Reads first and logs afterwards, so the log shows exactly what was returned; the read
     * helpers below work the same way.
     */
    private static int readInt(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        int value = p_record.getInt(p_idx);

        if (p_rfc.isLogRawData()) {
            String strLogValue = Integer.toString(value);
            logFieldAccess(p_functionName, p_rfc, p_record, false, "getInt", p_idx, strLogValue);
        }

        return value;
    }

    private static short readShort(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        short value = p_record.getShort(p_idx);

        if (p_rfc.isLogRawData()) {
            String strLogValue = Short.toString(value);
            logFieldAccess(p_functionName, p_rfc, p_record, false, "getShort", p_idx, strLogValue);
        }

        return value;
    }

    private static long readLong(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        long value = p_record.getLong(p_idx);

        if (p_rfc.isLogRawData()) {
            String strLogValue = Long.toString(value);
            logFieldAccess(p_functionName, p_rfc, p_record, false, "getLong", p_idx, strLogValue);
        }

        return value;
    }

    private static BigDecimal readBigDecimal(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        BigDecimal value = p_record.getBigDecimal(p_idx);

        if (p_rfc.isLogRawData()) {
            String strLogValue = StringUtil.formatDecimal(value);
            logFieldAccess(p_functionName, p_rfc, p_record, false, "getDecimal", p_idx, strLogValue);
        }

        return value;
    }

    private static double readDouble(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        double value = p_record.getDouble(p_idx);

        if (p_rfc.isLogRawData()) {
            String strLogValue = Double.toString(value);
            logFieldAccess(p_functionName, p_rfc, p_record, false, "getDouble", p_idx, strLogValue);
        }

        return value;
    }

    /**
     * Each byte is masked with 0xff before hex formatting, so -1 is logged as 255; the field's
     * string form is logged as well.
     */
    private static byte[] readBytes(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        byte[] rawData = p_record.getByteArray(p_idx);
        int i;

        if (rawData != null && p_rfc.isLogRawData()) {
            HexBuffer buffer = new HexBuffer();
            buffer.setText("Length(" + rawData.length + ") ");

            String strLogValue = "";
            for (i = 0; i < rawData.length; i++) {
                buffer.appendByte(rawData[i] & 0xff);
                buffer.appendChar(' ');
            }
            strLogValue = buffer.getHex();

            logFieldAccess(p_functionName, p_rfc, p_record, false, "getByteArray", p_idx, strLogValue);

            strLogValue = p_record.getString(p_idx);
            logFieldAccess(p_functionName, p_rfc, p_record, false, "getByteArrayAsString", p_idx, strLogValue);
        }

        return rawData;
    }

    /**
     * A null table is returned without logging, and readField then skips it.
     */
    private static JCoTable readTableField(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        JCoTable value = p_record.getTable(p_idx);

        if (p_rfc.isLogRawData()) {
            if (value != null) {
                String strLogValue = "tableName: " + value.getMetaData().getName();
                logFieldAccess(p_functionName, p_rfc, p_record, false, "getTable", p_idx, strLogValue);
            }
        }

        return value;
    }

    private static JCoStructure readStructureField(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        JCoStructure value = p_record.getStructure(p_idx);
        if (p_rfc.isLogRawData()) {
            if (value != null) {
                String strLogValue = "structureName: " + value.getMetaData().getName();
                logFieldAccess(p_functionName, p_rfc, p_record, false, "getStructure", p_idx, strLogValue);
            }
        }
        return value;
    }

    /**
     * Any value, null included, is appended to the log line.
     */
    private static String readString(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record, int p_idx) {
        String value = p_record.getString(p_idx);

        if (p_rfc.isLogRawData()) {
            String strLogValue = value;
            logFieldAccess(p_functionName, p_rfc, p_record, false, "getString", p_idx, strLogValue);
        }

        return value;
    }

    /**
     * Writes one tab-separated line: function name, record name, then "setValue" or the read
     * method name, the field name and the value, for example "F\tR\tgetInt\tname:\tX\tvalue:\t42".
     * The raw-logging test is repeated here so public callers need not check it.
     */
    public static void logFieldAccess(String p_functionName, SapRfcFunction p_rfc, JCoRecord p_record,
            boolean p_isSetValue, String p_method, int p_idx, String p_value) {
        if (!p_rfc.isLogRawData()) {
            return;
        }

        StringBuilder b = new StringBuilder(p_functionName);
        b.append("\t");
        b.append(p_record.getMetaData().getName());
        b.append("\t");
        if (p_isSetValue) {
            b.append("setValue\tname:\t");
        } else {
            b.append(p_method);
            b.append("\tname:\t");
        }
        b.append(p_record.getMetaData().getName(p_idx));
        b.append("\tvalue:\t");
        b.append(p_value);
        p_rfc.logMessage(b.toString());
    }

    /**
     * 如果JCo中已注册了其他provider, 通过反射将JCoConnector.dataProvider
     * 加入该provider内部的provider列表(若尚未加入)。
     */
    private static void refreshProviderRegistration() {
        // Works only on the RuntimeEnvironment implementation: it calls the hidden getInstance,
        // reads the private destinationDataProvider field and, if that is some other provider,
        // adds this registry to the first List-typed field it declares, unless an entry with the
        // same hash code is already there.
        try {
            Class<?> clazz = Class.forName("com.sap.conn.jco.ext.Environment");
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object instanceObj = getInstance.invoke(null);
            if (!(instanceObj instanceof RuntimeEnvironment)) {
                return;
            }
            RuntimeEnvironment env = (RuntimeEnvironment) instanceObj;
            // private DestinationDataProvider destinationDataProvider;
            Field destinationDataProviderField = env.getClass().getDeclaredField("destinationDataProvider");
            destinationDataProviderField.setAccessible(true);
            Object provider = destinationDataProviderField.get(env);
            if (!(provider instanceof DestinationDataProvider)) {
                return;
            }
            // Providers are told apart by hashCode; the registry does not override it here, so
            // this is its identity hash.
            if (provider.hashCode() != dataProvider.hashCode()) {
                Field[] fields = provider.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field f = fields[i];
                    if (f.getType() == List.class) {
                        f.setAccessible(true);
                        @SuppressWarnings("unchecked")
                        List<DestinationDataProvider> providers = (List<DestinationDataProvider>) f.get(provider);
                        // The list's own monitor guards the check-then-add against concurrent use
                        // of that list.
                        synchronized (providers) {
                            boolean exists = false;
                            for (DestinationDataProvider p : providers) {
                                if (p.hashCode() == dataProvider.hashCode()) {
                                    exists = true;
                                    break;
                                }
                            } // for

                            if (!exists) {
                                providers.add(dataProvider);
                            }
                            // Only the first List-typed field is used; this break leaves the field
                            // loop.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore SecurityManager and other exceptions.
        }
        return;
    }

    // inner classes
    static class SessionRefCache extends DefaultSessionReferenceProvider {
        /**
         * Maps a scope name to the reference handed out for it; 5 is only the initial capacity.
         */
        private Hashtable<String, JCoSessionReference> cache = new Hashtable<String, JCoSessionReference>(5);
        /**
         * A private lock, so callers synchronizing on the cache object cannot block lookups.
         */
        private final Object cacheLock = new Object();

        /**
         * The first request for a scope asks DefaultSessionReferenceProvider and caches the
         * result; later requests for that scope get the same reference from any thread until evict
         * removes it.
         */
        @Override
        public JCoSessionReference getCurrentSessionReference(String scClass)
        {
            JCoSessionReference sref;
            // Cache one session reference per scope; a null scope is not cached.
            if (scClass!=null) {
                synchronized(this.cacheLock) {
                    if (this.cache.containsKey(scClass)) {
                        sref = this.cache.get(scClass);
                    } else {
                        sref = super.getCurrentSessionReference(scClass);
                        this.cache.put(scClass, sref);
                    }
                }
            } else {
                sref = super.getCurrentSessionReference(null);
            }
            return sref;
        }

        /**
         * Called from releaseAndRemove; a null scope is ignored, and so is an unknown one.
         */
        public void evict(String p_scope) {
            if (p_scope == null)
                return;
            synchronized(this.cacheLock) {
                this.cache.remove(p_scope);
            }
        }
    };

    /**
     * JCo destination data provider backed by in-memory tables. Properties and reference counts
     * are kept per destination name; lookups for names not held here fall through to other
     * providers, and the JCo listener hears when an entry is deleted.
     */
    static class DestinationRegistry implements DestinationDataProvider {
        // ConnName - ConnProps的哈希表
        private Hashtable<String, Properties> properties = new Hashtable<String, Properties>();
        /**
         * Kept in step with properties: both are added in registerDestination and removed together
         * in releaseReference under the same lock.
         */
        private Hashtable<String, Integer> refCounts = new Hashtable<String, Integer>();
        /**
         * Separate from JCoConnector.lock; it guards only the two tables.
         */
        private final Object lock = new Object();
        /**
         * Set by JCo through setDestinationDataEventListener and read without a lock in
         * notifyDeleted.
         */
        private volatile DestinationDataEventListener listener = null;
        /**
         * Other providers consulted in order for names not held here; access is synchronized on
         * the list itself.
         */
        private List<DestinationDataProvider> providers = new ArrayList<DestinationDataProvider>();

        /**
         * One SSLContext per protocol name, filled by getSSLContext.
         */
        private Hashtable<String, SSLContext> sslContexts = new Hashtable<String, SSLContext>();

        public DestinationRegistry() {
            super();
        }

        // Properties to open a connection and an SSO logon to the R/3 system.
        public Properties buildProperties(SapRfcFunction p_rfc, boolean isGetSSOTicket) {
            // Builds the property set JCo needs for a logon from the request's session info,
            // choosing host keys by edition and credentials by certificate presence.
            Properties prop = new Properties();
            SessionInfo sessionInfo = p_rfc.getConnection();
            // The "cloud" edition uses the ws* host and port properties with client type W; any
            // other edition uses the application server, gateway, message server and group
            // settings.
            boolean isCloudHanaOdata = StringUtil.isEqual(sessionInfo.getSapEdition(), "cloud");

            if (isCloudHanaOdata) {
                prop.setProperty("jco.client.wshost", sessionInfo.getHost());
                prop.setProperty("jco.client.wsport", sessionInfo.getPort() + "");
                prop.setProperty("jco.client.type", "W");
            } else {
                prop.setProperty("jco.client.ashost", sessionInfo.getHost()); // host
                prop.setProperty("jco.client.sysnr", sessionInfo.getSystemNumberText());  // systemNr
                prop.setProperty("jco.client.client", sessionInfo.getClient()); // client
                prop.setProperty("jco.client.lang", sessionInfo.getLanguage()); // language

                prop.setProperty("jco.client.dest", sessionInfo.getUserName());
                prop.setProperty("jco.client.gwhost", sessionInfo.getGatewayHost());
                prop.setProperty("jco.client.gwserv", sessionInfo.getGatewayService());
                prop.setProperty("jco.client.mshost", sessionInfo.getMessageServer());
                prop.setProperty("jco.client.msserv", sessionInfo.getMessageServerService());
                prop.setProperty("jco.client.r3name", sessionInfo.getSystemId());
                prop.setProperty("jco.client.group", sessionInfo.getGroup());

                // An empty JCo type falls back to "A".
                if (sessionInfo.getJcoType().length() == 0) {
                    prop.setProperty("jco.client.type", "A");
                } else {
                    prop.setProperty("jco.client.type", sessionInfo.getJcoType());
                }
            }

            // Client and language are set after the branch so the cloud edition gets them as well.
            prop.setProperty("jco.client.client", sessionInfo.getClient()); // client
            prop.setProperty("jco.client.lang", sessionInfo.getLanguage()); // language

            // Without a certificate, the user name and password are sent (alias_user for cloud)
            // together with either a request for a new ticket or the stored one; with a
            // certificate only the PEM is sent.
            if (sessionInfo.getCertificate().length() == 0) {
                if (isCloudHanaOdata) {
                    prop.setProperty("jco.client.alias_user", sessionInfo.getUser());
                } else {
                    prop.setProperty("jco.client.user", sessionInfo.getUser()); // userName
                }
                prop.setProperty("jco.client.passwd", sessionInfo.getPassword()); // password

                if (isGetSSOTicket) {
                    prop.setProperty("jco.client.getsso2", "1");
                } else {
                    prop.setProperty("jco.client.mysapsso2", sessionInfo.getSsoTicket());
                }
            } else {
                prop.setProperty("jco.client.x509cert", sessionInfo.getCertificatePem());
            }

            // SNC settings are added only in SNC mode; a QoP of -1 omits the qop property.
            if (sessionInfo.isSncMode()) {
                prop.setProperty("jco.client.snc_mode", "1");
                prop.setProperty("jco.client.snc_myname", sessionInfo.getSncName());
                prop.setProperty("jco.client.snc_partnername", sessionInfo.getSncPartnerName());
                prop.setProperty("jco.client.snc_lib", sessionInfo.getSncLibPath());
                prop.setProperty("jco.client.snc_sso", "" + sessionInfo.getSncSso());
                if (sessionInfo.getSncQop() != -1) {
                    prop.setProperty("jco.client.snc_qop", "" + sessionInfo.getSncQop());
                }
            }
            // Set only when non-empty, so JCo keeps its default otherwise.
            String serialization = sessionInfo.getSerializationFormat();
            if (!StringUtil.isEmpty(serialization)) {
                prop.setProperty("jco.client.serialization_format", serialization);
            }
            return prop;
        }

        @Override
        public Properties getDestinationProperties(String p_destName) {
            // Names registered here win over any chained provider.
            if (this.properties.containsKey(p_destName)) {
                return (Properties) this.properties.get(p_destName);
            }

            Properties prop = null;
            synchronized (this.providers) {
                for (int i = 0; i < this.providers.size(); ++i) {
                    DestinationDataProvider pdd = this.providers.get(i);

                    // Allow provider to raise events
                    if (pdd.supportsEvents()) {
                        // Each chained provider receives the current listener before it is asked,
                        // so its own deletions reach JCo too.
                        pdd.setDestinationDataEventListener(this.listener);
                    }

                    if ((prop = pdd.getDestinationProperties(p_destName)) != null) {
                        return prop;
                    }
                }
            }
            // Null when no provider knows the name.
            return null;
        }

        @Override
        public boolean supportsEvents() {
            // Returning true makes JCo hand over a listener, which notifyDeleted needs.
            return true;
        }

        @Override
        public void setDestinationDataEventListener(DestinationDataEventListener p_listener) {
            // The listener is stored and passed on under the list's monitor, the same one
            // getDestinationProperties holds, so the two cannot interleave.
            synchronized (this.providers) {
                this.listener = p_listener;

                for (int i = 0; i < this.providers.size(); ++i) {
                    DestinationDataProvider pdd = (DestinationDataProvider) this.providers.get(i);

                    // Allow provider to raise events
                    if (pdd.supportsEvents()) {
                        pdd.setDestinationDataEventListener(p_listener);
                    }
                }
            }
        }

        /**
         * Caches one context per protocol. A new context is initialised with null key managers,
         * trust managers and random source, which means the platform defaults; if that fails the
         * default context is cached under the protocol instead, and only a failure there too
         * raises SECURITY_ERROR.
         */
        public SSLContext getSSLContext(String p_protocol) throws DataProviderException {
            if (this.sslContexts.containsKey(p_protocol)) {
                return (SSLContext)this.sslContexts.get(p_protocol);
            }
            try {
                SSLContext result = SSLContext.getInstance(p_protocol);
                result.init(null, null, null);
                this.sslContexts.put(p_protocol, result);
                return result;
            } catch (Exception e) {
                try {
                    SSLContext result = SSLContext.getDefault();
                    this.sslContexts.put(p_protocol, result);
                    return result;
                } catch (Exception e1) {
                    throw new DataProviderException(DataProviderException.Reason.SECURITY_ERROR, e1.getMessage(), e1);
                }
            }
        }

        /**
         * 新来的会话引用现有的目标。
         * @return false 表示没有这个destName。
         */
        private boolean acquireReference(String p_destName) {
            // The lock is reentrant, so registerDestination may call this while already holding
            // it.
            synchronized (lock) {
                Integer refCount = refCounts.get(p_destName);
                if (refCount != null) {
                    refCounts.put(p_destName, refCount + 1);
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * A name already present only gains a reference and keeps its first properties: two
         * connects in one session leave the count at 2 with the original properties.
         */
        private void registerDestination(String p_destName, Properties p_props) {
            synchronized (lock) {
                if (acquireReference(p_destName)) {
                    return;// 已注册, refCount已增加。
                }

                properties.put(p_destName, p_props);
                refCounts.put(p_destName, 1);
            }
        }

        /**
         * Ignores null and unknown names. A count above 1 is decremented (2 becomes 1); at 1 both
         * entries are removed and the listener is told.
         */
        private void releaseReference(String p_destName) {
            if (p_destName == null) {
                return;
            }

            synchronized (lock) {
                Integer refCount = refCounts.get(p_destName);
                if (refCount != null) {
                    if (refCount > 1) {
                        refCounts.put(p_destName, refCount - 1);
                    } else {
                        refCounts.remove(p_destName);
                        properties.remove(p_destName);
                        // Called while the lock is held, so the listener runs before another
                        // thread can register the same name again.
                        notifyDeleted(p_destName);
                    }
                }
            }
        }

        private void notifyDeleted(String p_destName) {
            // The volatile field is read once, so the null test and the call use the same
            // listener.
            DestinationDataEventListener copy = this.listener;

            if (copy != null) {
                copy.deleted(p_destName);
            }
        }
    };
}
