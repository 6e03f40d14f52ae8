package CyvaRix;

// Base of the codec components: the owner they synchronise on, and the status event they raise.
class BaseComponent {
    protected final Object owner;

    protected BaseComponent(Object owner) {
        this.owner = owner == null ? this : owner;
    }

    // Status event; a component forwards it to its listener.
    public void onStatus(int code, String text) {
    }
}
