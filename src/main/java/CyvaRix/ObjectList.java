package CyvaRix;

import java.util.Vector;

// A list of objects that subclasses read by position.
public class ObjectList {
    protected final Vector<Object> items = new Vector<>();
}
