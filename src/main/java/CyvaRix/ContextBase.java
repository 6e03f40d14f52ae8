package CyvaRix;

// A scope of named values: its own (its data, created on first use), else its handle's (the properties it
// reads, such as a connection's), else its parent's.
public class ContextBase {
    private final PropertySource handle;
    private final Object parent;
    private ContextData data;

    public ContextBase() {
        this(null, null);
    }

    public ContextBase(PropertySource handle) {
        this(handle, null);
    }

    public ContextBase(PropertySource handle, Object parent) {
        this.handle = handle;
        this.parent = parent;
    }

    protected ContextData createData() {
        return new ContextData(true, this);
    }

    public Object get(String name) {
        return data().get(name);
    }

    public void set(String name, Object value) {
        data().put(name, value);
    }

    private ContextData data() {
        if (data == null) {
            data = createData();
        }
        return data;
    }

    // A value the context doesn't hold itself.
    Object inherited(String name) {
        Object value = handle == null ? null : handle.get(name);
        return value == null && parent instanceof ContextBase ? ((ContextBase) parent).get(name) : value;
    }
}
