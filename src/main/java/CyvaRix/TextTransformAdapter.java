/*
 * Receives callbacks from a TextTransformService and holds an optional listener. The constructor
 * creates the service with this adapter as its callback, then applies empty or default settings
 * while the service's initializing flag is raised. config forwards text settings and turns a
 * checked ServiceException into an unchecked one.
 */
package CyvaRix;

public class TextTransformAdapter
        implements TextTransformCallback {
    private TextTransformService service = null;
    private TextTransformListener listener = null;

    public TextTransformAdapter() {
        this(null);
    }

    public TextTransformAdapter(TextTransformListener listener) {
        this(listener, null);
    }

    public TextTransformAdapter(TextTransformListener listener, Object key) {
        this.listener = listener;
        try {
            // A null key is replaced by the adapter itself, so the service always gets a non-null
            // key.
            this.service = new TextTransformService(this, key == null ? this : key);
            // The flag is true only while the defaults below are applied and is lowered again
            // after the try block.
            this.service.initializing = true;
            this.service.setEnabled(false);
            this.service.setBytes(new byte[0]);
            this.service.setMode(1);
            this.service.setName("");
            this.service.setText("");
        } catch (ServiceException e) {
            // configuration failures are ignored
        }
        this.service.initializing = false;
    }

    /**
     * Returns the service's result unchanged; a ServiceException is rethrown as
     * UncheckedServiceException.
     */
    public String config(String text) {
        try {
            return this.service.config(text);
        } catch (ServiceException e) {
            throw new UncheckedServiceException(e);
        }
    }
}
