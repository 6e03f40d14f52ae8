package CyvaRix;

// Items read one at a time: advance to the next, then read it with current.
public interface Cursor {
    boolean advance();

    Object current();
}
