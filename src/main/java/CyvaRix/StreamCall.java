/*
 * Receives packages of rows that an ABAP caller pushes through an RFC call and hands each row, as
 * a string, to a RowCallback. The constructor builds a function template from the row width, and
 * handleRequest uses the same width to decide where to read the table and how to check each row. A
 * monitor-guarded processing flag lets only one request run at a time and lets awaitIdle wait for
 * it to finish. Cancellation and failures share the volatile cancelled flag, which stops the row
 * loop and is reported back through EOP.
 */
package CyvaRix;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

class StreamCall implements JCoServerFunctionHandler {
    private final RowCallback callback;
    private final int rowWidth;
    private final boolean stringMode;
    private final JCoFunctionTemplate template;
    /**
     * Volatile because the row loop reads it without a lock, while cancel and recordFailure set it
     * from other threads.
     */
    private volatile boolean cancelled;
    /**
     * Guarded by this object's monitor; awaitIdle waits on it and is woken by the notifyAll in
     * handleRequest.
     */
    private boolean processing;
    /**
     * Keeps only the first failure; later ones are dropped by recordFailure.
     */
    private Exception failure;

    protected StreamCall(RowCallback callback, int rowWidth) throws ConversionException {
        this.callback = callback;
        this.rowWidth = rowWidth;
        this.stringMode = rowWidth == 0;
        this.template = createTemplate(rowWidth);
    }

    // A width of 0 selects the string-based callback; otherwise rows are fixed-width character fields.
    private static JCoFunctionTemplate createTemplate(int rowWidth) throws ConversionException {
        // Checked before any metadata is built, so a width of -1 or 30001 fails construction.
        if (rowWidth < 0 || rowWidth > 30000) {
            throw ErrorFactory.create(new ErrorMessage("The RFC stream row width must be between 0 and 30000."));
        } else {
            boolean streamMode = rowWidth == 0;
            String functionName = streamMode ? "Z_CDATA_STREAM_READ_STR" : "Z_CDATA_STREAM_READ_C" + StringUtil.formatWidth(rowWidth);
            JCoRecordMetaData rowType = JCo.createRecordMetaData(functionName + "_ROW");
            JCoListMetaData input = JCo.createListMetaData(functionName + "_IN");
            JCoListMetaData output = JCo.createListMetaData(functionName + "_OUT");
            JCoListMetaData tables = JCo.createListMetaData(functionName + "_TABLES");
            if (streamMode) {
                // The string row has a single unnamed field, so handleRequest reads it by index 0,
                // not by name.
                rowType.add("", 29, 8, 0, 8, 0, 0, "", (Object)null, (String)null);
                rowType.lock();
                input.add("E_TABLE", 99, rowType, 2);
            } else {
                rowType.add("WA", 0, rowWidth, 0, rowWidth * 2, 0, 0, "", (Object)null, (String)null);
                rowType.lock();
                tables.add("E_TABLE", 99, rowType, 8);
            }

            output.add("EOP", 0, 1, 2, 0, "", "", 4, (Object)null, (String)null);
            // All lists are locked before the template is created, including the list left empty
            // in each mode.
            input.lock();
            output.lock();
            tables.lock();
            // READ_ERROR is the only declared ABAP exception, and handleRequest raises nothing
            // else to the caller.
            return JCo.createFunctionTemplate(functionName, input, output, (JCoListMetaData)null, tables, new AbapException[]{new AbapException("READ_ERROR")});
        }
    }

    public void handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException {
        synchronized(this) {
            // A concurrent second request records a failure, which also sets cancelled, so the
            // request already running stops at its next row.
            if (this.processing) {
                this.recordFailure(ErrorFactory.create(new ErrorMessage("A streaming callback is already being processed.")));
                throw new AbapException("READ_ERROR", "A streaming callback is already being processed.");
            }

            this.processing = true;
        }

        try {
            if (!StringUtil.equalsIgnoreCase(function.getName(), this.template.getName())) {
                throw ErrorFactory.create(new ErrorMessage("The SAP streaming callback does not match the active query."));
            }

            JCoTable table = this.stringMode ? function.getImportParameterList().getTable("E_TABLE") : function.getTableParameterList().getTable("E_TABLE");
            int rows = 0;

            // On cancel the loop breaks early, and deleteAllRows discards the rows that were not
            // delivered.
            for(int row = 0; row < table.getNumRows(); ++row) {
                if (this.cancelled || this.callback.isCancelled()) {
                    break;
                }

                table.setRow(row);
                String value;
                if (this.stringMode) {
                    value = table.getString(0);
                } else {
                    value = new String(table.getCharArray("WA"));
                    // Guards against a field whose length differs from the configured width, e.g.
                    // 80 characters when the width is 100.
                    if (value.length() != this.rowWidth) {
                        throw ErrorFactory.create(new ErrorMessage("The SAP streaming callback returned an unexpected fixed row width."));
                    }
                }

                this.callback.onRow(value);
                ++rows;
            }

            // onEnd runs once per package that delivered a row, so an empty package, or one
            // cancelled before its first row, produces no onEnd.
            if (rows > 0) {
                this.callback.onEnd();
            }

            table.deleteAllRows();
            // "X" tells the ABAP side to stop sending further packages.
            function.getExportParameterList().setValue("EOP", this.cancelled || this.callback.isCancelled() ? "X" : " ");
        } catch (Exception exception) {
            // Because recordFailure sets cancelled, any later package breaks before its first row
            // and answers EOP "X".
            this.recordFailure(exception);
            throw new AbapException("READ_ERROR", StringUtil.describeError(exception));
        } finally {
            // Always clears the flag, even after a failure, so awaitIdle cannot wait on a request
            // that has ended.
            synchronized(this) {
                this.processing = false;
                this.notifyAll();
            }

        }

    }

    protected JCoFunctionTemplate getTemplate() {
        return this.template;
    }

    protected synchronized Exception getFailure() {
        return this.failure;
    }

    protected void cancel(boolean interrupt) throws Exception {
        this.cancelled = true;
        boolean notify;
        synchronized(this) {
            // onCancel runs outside the lock; without interrupt it runs only while a request is in
            // flight.
            notify = interrupt || this.processing;
        }

        if (notify) {
            this.callback.onCancel();
        }

    }

    protected void awaitIdle(int timeoutMs) throws ConversionException {
        // The interrupt status is cleared so wait is not cut short, and any interrupt seen is
        // restored in finally.
        boolean interrupted = Thread.interrupted();
        long deadline = System.currentTimeMillis() + (long)timeoutMs;

        try {
            synchronized(this) {
                while(this.processing) {
                    long remaining = deadline - System.currentTimeMillis();
                    // A timeout of 0 throws at once if a request is running, but returns at once
                    // if none is.
                    if (remaining <= 0L) {
                        throw ErrorFactory.create(new ErrorMessage("Timed out waiting for the SAP streaming callback to finish."));
                    }

                    try {
                        this.wait(remaining);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }

            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }

        }
    }

    private synchronized void recordFailure(Exception exception) {
        if (this.failure == null) {
            this.failure = exception;
        }

        this.cancelled = true;
    }

    /**
     * Each method may throw; any exception raised inside handleRequest becomes READ_ERROR and is
     * kept as the failure.
     */
    public interface RowCallback {
        void onRow(String row) throws Exception;

        void onEnd() throws Exception;

        boolean isCancelled() throws Exception;

        void onCancel() throws Exception;
    }
}
