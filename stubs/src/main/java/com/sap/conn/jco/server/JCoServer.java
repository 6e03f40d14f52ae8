// Stand-in for SAP JCo 3 (not SAP code): a server program registered at the SAP gateway (standin.sap.Gateway)
// under a program ID. A call from SAP runs on one of connection count worker threads: the function is made from
// the server's repository and given to the handler the handler factory names; an AbapException goes back to SAP
// as the function's exception, any other error to SAP as SYSTEM_FAILURE and to the exception listeners. A
// function the repository or the factory doesn't know is FU_NOT_FOUND for SAP.
package com.sap.conn.jco.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;

import standin.sap.Gateway;
import standin.sap.RemoteCall;
import standin.sap.SapError;

public class JCoServer {
    private final String name;
    private final List<JCoServerExceptionListener> listeners = new CopyOnWriteArrayList<>();
    private final Gateway.Program program = this::dispatch;
    private final AtomicInteger calls = new AtomicInteger();
    private String programId;
    private String gatewayHost;
    private String gatewayService;
    private int connectionCount = 1;
    private JCoRepository repository;
    private volatile JCoServerFunctionHandlerFactory handlerFactory;
    private volatile JCoServerState state = JCoServerState.STOPPED;
    private ExecutorService workers;

    JCoServer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getProgramID() {
        return programId;
    }

    public void setProgramID(String programId) {
        this.programId = programId;
    }

    public String getGatewayHost() {
        return gatewayHost;
    }

    public void setGatewayHost(String gatewayHost) {
        this.gatewayHost = gatewayHost;
    }

    public String getGatewayService() {
        return gatewayService;
    }

    public void setGatewayService(String gatewayService) {
        this.gatewayService = gatewayService;
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    public void setConnectionCount(int connectionCount) {
        if (connectionCount < 1) {
            throw new IllegalArgumentException("Server " + name + ": the connection count must be at least 1");
        }
        this.connectionCount = connectionCount;
    }

    public JCoRepository getRepository() {
        return repository;
    }

    public void setRepository(JCoRepository repository) {
        this.repository = repository;
    }

    public void setCallHandlerFactory(JCoServerFunctionHandlerFactory factory) {
        this.handlerFactory = factory;
    }

    public void addServerExceptionListener(JCoServerExceptionListener listener) {
        listeners.add(listener);
    }

    public void removeServerExceptionListener(JCoServerExceptionListener listener) {
        listeners.remove(listener);
    }

    public JCoServerState getState() {
        return state;
    }

    // Registers at the gateway; a program ID registered by another server leaves this one DEAD and is reported
    // to the exception listeners. Missing settings are an IllegalStateException.
    public synchronized void start() {
        if (state == JCoServerState.STARTED || state == JCoServerState.ALIVE) {
            return;
        }
        if (isBlank(programId) || isBlank(gatewayHost) || isBlank(gatewayService)) {
            throw new IllegalStateException("Server " + name + " needs a program ID, gateway host and gateway service");
        }
        state = JCoServerState.STARTED;
        if (!Gateway.register(programId, program)) {
            state = JCoServerState.DEAD;
            report(null, new JCoException(JCoException.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE",
                    "Program ID " + programId + " is already registered at gateway " + gatewayHost + "/" + gatewayService));
            return;
        }
        AtomicInteger thread = new AtomicInteger();
        workers = Executors.newFixedThreadPool(connectionCount, r -> {
            Thread t = new Thread(r, "JCoServer " + name + " #" + thread.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        state = JCoServerState.ALIVE;
    }

    // Unregisters; calls already running finish.
    public synchronized void stop() {
        if (state == JCoServerState.ALIVE) {
            Gateway.unregister(programId, program);
        }
        if (workers != null) {
            workers.shutdown();
            workers = null;
        }
        state = JCoServerState.STOPPED;
    }

    @Override
    public String toString() {
        return "JCoServer " + name + " (" + programId + ", " + state + ")";
    }

    // A call from SAP through the gateway.
    private void dispatch(RemoteCall call) throws SapError {
        ExecutorService pool;
        synchronized (this) {
            pool = workers;
        }
        String connectionId = Integer.toString(calls.incrementAndGet());
        if (pool == null) {
            throw SapError.abap("COMMUNICATION_FAILURE", "Server " + name + " is not running");
        }
        JCoFunction function;
        try {
            function = repository == null ? null : repository.getFunction(call.function());
        } catch (JCoException e) {
            report(connectionId, e);
            throw SapError.abap("SYSTEM_FAILURE", e.getMessage());
        }
        JCoServerContext context = new JCoServerContext() {
            @Override
            public String toString() {
                return "call " + connectionId + " of " + name;
            }
        };
        JCoServerFunctionHandlerFactory factory = handlerFactory;
        JCoServerFunctionHandler handler = function == null || factory == null ? null : factory.getCallHandler(context, function.getName());
        if (handler == null) {
            throw SapError.notFound(call.function());
        }
        copyIn(call, function);
        Future<?> done = pool.submit(() -> {
            handler.handleRequest(context, function);
            return null;
        });
        try {
            done.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw SapError.abap("SYSTEM_FAILURE", "Call of " + call.function() + " interrupted");
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof AbapException a) {
                throw SapError.abap(a.getKey(), a.getMessage());
            }
            report(connectionId, cause instanceof Exception x ? x : new RuntimeException(cause));
            throw SapError.abap("SYSTEM_FAILURE", String.valueOf(cause));
        }
        copyOut(function, call);
    }

    // What SAP passes: elementary values to importing or changing parameters, tables to table-typed importing,
    // TABLES or changing parameters; values the function has no parameter for are dropped, as in RFC.
    private static void copyIn(RemoteCall call, JCoFunction f) {
        for (Map.Entry<String, String> e : call.values().entrySet()) {
            JCoParameterList list = owner(e.getKey(), f.getImportParameterList(), f.getChangingParameterList());
            if (list != null) {
                list.setValue(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, List<List<String>>> e : call.tables().entrySet()) {
            JCoParameterList list = owner(e.getKey(), f.getImportParameterList(), f.getTableParameterList(), f.getChangingParameterList());
            if (list == null) {
                continue;
            }
            JCoTable t = list.getTable(e.getKey());
            t.deleteAllRows();
            for (List<String> row : e.getValue()) {
                t.appendRows(1);
                for (int j = 0; j < row.size() && j < t.getMetaData().getFieldCount(); j++) {
                    t.setValue(j, row.get(j));
                }
            }
        }
    }

    // What goes back to SAP: exporting and changing values, and the TABLES parameters.
    private static void copyOut(JCoFunction f, RemoteCall call) {
        for (JCoParameterList list : new JCoParameterList[] {f.getExportParameterList(), f.getChangingParameterList()}) {
            for (int i = 0; list != null && i < list.getMetaData().getFieldCount(); i++) {
                if (!isRecord(list.getMetaData().getType(i))) {
                    call.set(list.getMetaData().getName(i), list.getString(i));
                }
            }
        }
        JCoParameterList tables = f.getTableParameterList();
        for (int i = 0; tables != null && i < tables.getMetaData().getFieldCount(); i++) {
            JCoTable t = tables.getTable(i);
            List<List<String>> rows = call.table(tables.getMetaData().getName(i));
            rows.clear();
            for (int r = 0; r < t.getNumRows(); r++) {
                t.setRow(r);
                List<String> row = new ArrayList<>();
                for (int j = 0; j < t.getMetaData().getFieldCount(); j++) {
                    row.add(t.getString(j));
                }
                rows.add(row);
            }
        }
    }

    private static JCoParameterList owner(String param, JCoParameterList... lists) {
        for (JCoParameterList list : lists) {
            if (list != null && indexOf(list, param) >= 0) {
                return list;
            }
        }
        return null;
    }

    private static int indexOf(JCoRecord record, String field) {
        for (int i = 0; i < record.getMetaData().getFieldCount(); i++) {
            if (record.getMetaData().getName(i).equals(field)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isRecord(int type) {
        return type == 17 || type == 99 || type == 5;
    }

    private void report(String connectionId, Exception error) {
        for (JCoServerExceptionListener l : listeners) {
            l.serverExceptionOccurred(this, connectionId, error);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
