package CyvaRix;

import java.util.HashMap;
import java.util.Map;

// State kept for a connection between the runs of its operations (the "statestore").
public class ConnectionContext {
    private final Map<String, Object> state = new HashMap<>();

    public Object get(String key) {
        return state.get(key);
    }

    public void put(String key, Object value) {
        state.put(key, value);
    }
}
