package CyvaRix;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// The values a context holds by name (not case-sensitive unless caseSensitive); a name it doesn't hold is
// read from its owner's handle and parent.
public class ContextData {
    private final Map<String, Object> values;
    private final ContextBase owner;

    public ContextData(boolean caseSensitive, ContextBase owner) {
        this.values = caseSensitive ? new HashMap<>() : new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.owner = owner;
    }

    public Object get(String name) {
        return values.containsKey(name) ? values.get(name) : owner.inherited(name);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }
}
