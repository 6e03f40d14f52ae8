/*
 * Wraps a MessageEngine and relays its callbacks to an optional MessageListener. The constructor
 * creates the engine with this object as its handler, and also as its context when none is given.
 * It sets the engine inactive while the engine's initializing flag is raised, then lowers the
 * flag. config forwards to the engine and rethrows ServiceException unchecked. Each handler
 * callback is dropped when no listener was supplied.
 */
package CyvaRix;

public class MessageForwarder implements MessageHandler
{
    private MessageEngine engine;
    private MessageListener listener;
    
    public MessageForwarder() {
        this(null);
    }
    
    public MessageForwarder(final MessageListener listener) {
        this(listener, null);
    }
    
    public MessageForwarder(final MessageListener listener, final Object context) {
        this.engine = null;
        this.listener = null;
        this.listener = listener;
        try {
            (this.engine = new MessageEngine(this, (context == null) ? this : context)).initializing = true;
            this.engine.setActive(false);
        }
        catch (ServiceException ex) {}
        this.engine.initializing = false;
    }
    
    public String config(final String text) {
        try {
            return this.engine.config(text);
        }
        catch (ServiceException cause) {
            throw new UncheckedServiceException(cause);
        }
    }
    
    @Override
    public void onStatus(final int code, final String message) {
        if (this.listener != null) {
            this.listener.onStatus(code, message);
        }
    }
    
    @Override
    public void onMessage(final String name, final String value, final String detail, final String[] values) {
        if (this.listener != null) {
            this.listener.onMessage(name, value, detail, values);
        }
    }
    
    @Override
    public void onText(final String text) {
        if (this.listener != null) {
            this.listener.onText(text);
        }
    }
}
