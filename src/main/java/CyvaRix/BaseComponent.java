package CyvaRix;

// Base of the codec components: the owner they synchronise on, and the status event they raise.
class BaseComponent {
    protected final Object owner;

    protected BaseComponent(Object owner) {
        this.owner = owner == null ? this : owner;
    }

    // The events object is the component itself, which raises them (AesCipherSelector)
    protected BaseComponent(Object events, Object owner) {
        this(owner);
    }

    protected static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // Status event; a component forwards it to its listener.
    public void onStatus(int code, String text) {
    }
}
