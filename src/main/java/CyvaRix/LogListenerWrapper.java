/*
 * Adapts a LogWriter to a LogListener. The constructor creates the writer with this object as its
 * listener and owner, or with the given connection as owner, and sets it up disabled, in mode 2,
 * with empty byte and text values. config passes messages to the writer, and onLog forwards to the
 * optional sink.
 */
package CyvaRix;

public class LogListenerWrapper implements LogListener {

    private LogWriter writer = null;
    private LogSink sink = null;

    public LogListenerWrapper() {
        this(null);
    }

    public LogListenerWrapper(LogSink sink) {
        this(sink, null);
    }

    public LogListenerWrapper(LogSink sink, Object connection) {
        this.sink = sink;
        try {
            writer = new LogWriter(this, connection == null ? this
                            : connection);
            // The initializing flag stays set while the defaults are applied and is cleared after
            // the try block.
            writer.initializing = true;
            writer.setEnabled(false);
            writer.setMode(2);
            writer.setHeaderBytes(new byte[0]);
            writer.setDataBytes(new byte[0]);
            writer.setText("");
            writer.setTrailerBytes(new byte[0]);
            writer.setAppend(false);
        } catch (ServiceException e) {
        }
        writer.initializing = false;
    }

    public String config(String message) {
        try {
            return writer.config(message);
        } catch (ServiceException e) {
            throw new UncheckedServiceException(e);
        }
    }

    @Override
    public void onLog(int level, String message) {
        if (sink != null) sink.log(level, message);
    }
}
