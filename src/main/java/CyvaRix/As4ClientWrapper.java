/*
 * Wraps the base client component under the component name "AS4Client". It adds configuration
 * entries for credentials, header handling and loading a saved response from a file, and relays
 * component events to an optional listener. configure answers a query with the current value as
 * text, applies an assignment, and passes any name it does not handle to the base class. A
 * ResponseFile assignment reads headers and body from disk and runs the base class's reset, status
 * and processing steps on them. Events reach a listener only when the first constructor argument
 * implements ClientEventListener.
 */
package CyvaRix;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class As4ClientWrapper extends ClientComponent
{
    /**
     * Receives forwarded events; it stays null when the first constructor argument is not a
     * ClientEventListener, and then every fire method skips the listener call.
     */
    private ClientEventListener listener;
    private String postToFile;
    private boolean includeHeaders;
    private String messageHeaders;
    /**
     * Path of the last response file assigned; it is reported back on query, while the file itself
     * is closed once loading ends.
     */
    private String responseFile;
    private String responseHeaders;
    
    public As4ClientWrapper(final Object o, final Object o2) {
        super("AS4Client", o, o2);
        this.listener = null;
        this.postToFile = null;
        // Headers are included by default, so querying IncludeHeaders before any assignment
        // returns "True".
        this.includeHeaders = true;
        this.messageHeaders = null;
        this.responseFile = null;
        this.responseHeaders = null;
        if (o instanceof ClientEventListener) {
            this.listener = (ClientEventListener)o;
        }
    }
    
    @Override
    protected ConnectionHandle openConnection(final ConnectionTarget target, final ConnectionOptions options, final int n, final int n2) {
        // Keeps the base class's connection handle field in step with the handle returned, so
        // later base-class code works with the connection just opened.
        return super.connectionHandle = super.openConnection(target, options, n, n2);
    }
    
    private void loadResponse() {
        // Order matters: response state is reset before the status is read, and the body is
        // processed only after that, from the data the base class now holds.
        super.resetResponse();
        super.readResponseStatus();
        super.processResponse(super.getResponseData());
    }
    
    @Override
    protected String configure(final ConfigLine configLine) throws ServiceException {
        // Each branch works the same way: a flag-only line (isFlag) asks for the current value,
        // returned as text, while a line with a value assigns it and the method ends by returning
        // an empty string. AuthScheme is parsed as an int, while User and Password take the raw
        // text.
        if (configLine.matchesName("AuthScheme")) {
            if (configLine.isFlag()) {
                return this.getAuthScheme() + "";
            }
            this.setAuthScheme(configLine.asInt());
        }
        else if (configLine.matchesName("User")) {
            if (configLine.isFlag()) {
                return this.getUser() + "";
            }
            this.setUser(configLine.getRawValue());
        }
        else if (configLine.matchesName("Password")) {
            if (configLine.isFlag()) {
                return this.getPassword() + "";
            }
            this.setPassword(configLine.getRawValue());
        }
        else if (configLine.matchesName("PostToFile")) {
            if (configLine.isFlag()) {
                return this.postToFile;
            }
            this.postToFile = configLine.getRawValue();
        }
        else if (configLine.matchesName("IncludeHeaders")) {
            if (configLine.isFlag()) {
                return this.includeHeaders ? "True" : "False";
            }
            this.includeHeaders = configLine.asBoolean();
        }
        else {
            // MessageHeaders is only answered here; an assignment to it matches neither branch
            // below and is passed on to the base class's configure.
            if (configLine.matchesName("MessageHeaders") && configLine.isFlag()) {
                return this.messageHeaders;
            }
            if (configLine.matchesName("ResponseHeaders")) {
                if (configLine.isFlag()) {
                    return this.responseHeaders;
                }
                this.responseHeaders = configLine.getRawValue();
            }
            else {
                if (!configLine.matchesName("ResponseFile")) {
                    return super.configure(configLine);
                }
                if (configLine.isFlag()) {
                    return this.responseFile;
                }
                InputStream stream = null;
                // The path is stored before the file is opened, so it stays set even if opening or
                // reading fails.
                this.responseFile = configLine.getRawValue();
                try {
                    stream = new FileInputStream(this.responseFile);
                    // without explicit headers, read them from the start of the file
                    if (Strings.isNullOrEmpty(this.responseHeaders)) {
                        // Headers are rebuilt as CRLF-terminated lines: each non-empty line read
                        // gets "\r\n" appended, and the loop ends at the first empty line or when
                        // available() reports no more bytes. Because this runs only while the
                        // field is empty, headers taken from one file stay in use for a later
                        // ResponseFile assignment.
                        this.responseHeaders = "";
                        do {
                            final String line = this.readHeaderLine(stream);
                            if (line.length() <= 0) {
                                break;
                            }
                            this.responseHeaders += line;
                            this.responseHeaders += "\r\n";
                        } while (stream.available() > 0);
                    }
                    super.applyResponseHeaders(this.responseHeaders);
                    // The base class reads the body from this stream during loadResponse, so it
                    // must be set before that call; the finally block closes it afterwards.
                    super.responseStream = stream;
                    this.loadResponse();
                }
                catch (Exception ex) {
                    // Any failure, from opening the file to processing the response, reaches the
                    // caller as a ServiceException.
                    throw new ServiceException(ex);
                }
                finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        }
                        catch (final IOException ex2) {}
                    }
                }
            }
        }
        // Assignments return an empty string.
        return "";
    }
    
    @Override
    protected void beforeRequest() {
        super.beforeRequest();
    }
    
    @Override
    protected void afterRequest() {
        super.afterRequest();
    }
    
    @Override
    public void fireHeader(final String s, final String s2) {
        // The base class handles the header first and the listener is told afterwards; fireInfo
        // and fireBinaryInfo below use the opposite order, listener first.
        super.fireHeader(s, s2);
        if (this.listener != null) {
            this.listener.onHeader(s, s2);
        }
    }
    
    @Override
    public void fireInfo(final String s, final String s2, final String s3, final String s4) {
        if (this.listener != null) {
            this.listener.onInfo(s, s2, s3, s4);
        }
        super.fireInfo(s, s2, s3, s4);
    }
    
    @Override
    public void fireBinaryInfo(final String s, final String s2, final String s3, final byte[] array) {
        if (this.listener != null) {
            this.listener.onBinaryInfo(s, s2, s3, array);
        }
        super.fireBinaryInfo(s, s2, s3, array);
    }
    
    @Override
    public void fireConnected(final int n, final String s) {
        // This and the remaining fire methods only forward to the listener and do not call the
        // base implementation, so with no listener the event has no effect in this class.
        if (this.listener != null) {
            this.listener.onConnected(n, s);
        }
    }
    
    @Override
    public void fireDisconnected(final int n, final String s) {
        if (this.listener != null) {
            this.listener.onDisconnected(n, s);
        }
    }
    
    @Override
    public void fireEndTransfer(final int n) {
        if (this.listener != null) {
            this.listener.onEndTransfer(n);
        }
    }
    
    @Override
    public void fireError(final int n, final String s) {
        if (this.listener != null) {
            this.listener.onError(n, s);
        }
    }
    
    @Override
    public void fireMessage(final String s, final String s2) {
        if (this.listener != null) {
            this.listener.onMessage(s, s2);
        }
    }
    
    @Override
    public void fireServerAuthentication(final String s, final String s2, final String s3, final String s4, final String s5, final boolean b) {
        if (this.listener != null) {
            this.listener.onServerAuthentication(s, s2, s3, s4, s5, b);
        }
    }
    
    @Override
    public void fireStartTransfer(final int n) {
        if (this.listener != null) {
            this.listener.onStartTransfer(n);
        }
    }
    
    @Override
    public void fireTransfer(final int n, final long n2, final int n3, final byte[] array) {
        if (this.listener != null) {
            this.listener.onTransfer(n, n2, n3, array);
        }
    }
    
    @Override
    public void fireOptions(final String s, final String[] array, final String s2, final boolean[] array2) {
        if (this.listener != null) {
            this.listener.onOptions(s, array, s2, array2);
        }
    }
}
