/*
 * Wraps a MailSession so that it can be created with plain constructors and so that the session's
 * callbacks reach an optional SessionEventListener. The constructor builds the session with this
 * object as its event sink and applies a fixed set of default settings while the session's
 * initializing flag is raised, then lowers the flag. The certificate and config methods call into
 * the session and rethrow its checked ServiceException as UncheckedServiceException. Each
 * SessionEvents callback passes its arguments unchanged to the listener, or does nothing when no
 * listener was given.
 */
package CyvaRix;

public class EventForwarder implements SessionEvents
{
    private MailSession session;
    /**
     * May be null. Only the constructor assigns it, and every callback checks it before
     * forwarding.
     */
    private SessionEventListener listener;
    
    /**
     * Chains with no listener and no context, so every callback of an object built this way does
     * nothing.
     */
    public EventForwarder() {
        this(null);
    }
    
    public EventForwarder(final SessionEventListener listener) {
        this(listener, null);
    }
    
    /**
     * When context is null, the session receives this forwarder both as its event sink and as its
     * context argument.
     */
    public EventForwarder(final SessionEventListener listener, final Object context) {
        this.session = null;
        this.listener = null;
        this.listener = listener;
        try {
            (this.session = new MailSession(this, (context == null) ? this : context)).initializing = true;
            // The defaults are applied in this order inside one try block. The first setter that
            // throws ServiceException skips every later one, and the exception is swallowed.
            this.session.setActive(false);
            this.session.setAuthMode(0);
            this.session.setIncludeHeaders(false);
            this.session.setServer("");
            this.session.setMailbox("Inbox");
            this.session.setUser("");
            this.session.setPassword("");
            this.session.setReadOnly(false);
            this.session.setLocalHost("");
            this.session.setHashAlgorithm("SHA256");
            this.session.setCertificateStore("");
            this.session.setSslMode(0);
            this.session.setMaxRetries(3);
            this.session.setTimeout(60);
            this.session.setSearchCriteria("");
        }
        catch (ServiceException ex) {}
        // Lowered after the try block, whether or not a default failed.
        this.session.initializing = false;
    }
    
    /**
     * Builds a ColumnDefinition from the encoded text and hands it to the session. A
     * ServiceException raised in this block is rethrown unchecked, with the original as its cause.
     */
    public void setCertificate(final String encoded) {
        try {
            this.session.setCertificate(new ColumnDefinition(encoded));
        }
        catch (ServiceException cause) {
            throw new UncheckedServiceException(cause);
        }
    }
    
    /**
     * Works like the single-argument form, but the ColumnDefinition is built from a store type, a
     * store, a password and a subject.
     */
    public void setCertificate(final int storeType, final String store, final String password, final String subject) {
        try {
            this.session.setCertificate(new ColumnDefinition(storeType, store, password, subject));
        }
        catch (ServiceException cause) {
            throw new UncheckedServiceException(cause);
        }
    }
    
    /**
     * Returns the session's answer for the given text. A ServiceException is rethrown as
     * UncheckedServiceException, so callers need no throws clause.
     */
    public String config(final String text) {
        try {
            return this.session.config(text);
        }
        catch (ServiceException cause) {
            throw new UncheckedServiceException(cause);
        }
    }
    
    /**
     * This callback and each one below follow the same pattern. When a listener exists, all
     * arguments go to the same-named listener method unchanged. Otherwise the call returns
     * silently.
     */
    @Override
    public void onEvent(final String name, final int code, final String description) {
        if (this.listener != null) {
            this.listener.onEvent(name, code, description);
        }
    }
    
    @Override
    public void onCode(final int code) {
        if (this.listener != null) {
            this.listener.onCode(code);
        }
    }
    
    @Override
    public void onPair(final String name, final String value) {
        if (this.listener != null) {
            this.listener.onPair(name, value);
        }
    }
    
    @Override
    public void onFlags(final String text, final boolean[] flags) {
        if (this.listener != null) {
            this.listener.onFlags(text, flags);
        }
    }
    
    @Override
    public void onTriple(final String name, final String value, final String detail) {
        if (this.listener != null) {
            this.listener.onTriple(name, value, detail);
        }
    }
    
    @Override
    public void onTripleAlt(final String name, final String value, final String detail) {
        if (this.listener != null) {
            this.listener.onTripleAlt(name, value, detail);
        }
    }
    
    @Override
    public void onSixArgs(final String name, final String value, final String detail, final String source, final String target, final long size) {
        if (this.listener != null) {
            this.listener.onSixArgs(name, value, detail, source, target, size);
        }
    }
    
    @Override
    public void onNineArgs(final String name, final long size, final String value, final String detail, final String source, final String target, final String date, final String flags, final String extra) {
        if (this.listener != null) {
            this.listener.onNineArgs(name, size, value, detail, source, target, date, flags, extra);
        }
    }
    
    @Override
    public void onIdText(final int id, final String text) {
        if (this.listener != null) {
            this.listener.onIdText(id, text);
        }
    }
    
    /**
     * The byte and flag arrays are passed on as the same references, so the listener sees the
     * caller's arrays and can change them.
     */
    @Override
    public void onBytes(final byte[] data, final String name, final String value, final String detail, final boolean[] flags) {
        if (this.listener != null) {
            this.listener.onBytes(data, name, value, detail, flags);
        }
    }
    
    @Override
    public void onStatus(final String message) {
        if (this.listener != null) {
            this.listener.onStatus(message);
        }
    }
    
    @Override
    public void onResult(final int code) {
        if (this.listener != null) {
            this.listener.onResult(code);
        }
    }
    
    @Override
    public void onLongEvent(final int code, final long size, final int count, final String text) {
        if (this.listener != null) {
            this.listener.onLongEvent(code, size, count, text);
        }
    }
}
