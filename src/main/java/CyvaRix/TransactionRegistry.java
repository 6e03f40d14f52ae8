package CyvaRix;

import java.util.Hashtable;

// What a driver connection keeps across operations under a key: its open SAP transaction
// ("SAPTransaction_<connection>") and its streaming resources.
public class TransactionRegistry {
    private final Hashtable<String, Object> entries = new Hashtable<>();

    public Object get(String key) {
        return entries.get(key);
    }

    public void put(String key, Object value) {
        entries.put(key, value);
    }

    public Object remove(String key) {
        return entries.remove(key);
    }

    // Closes and drops the resources kept (StreamConnectable), such as a callback server.
    public void closeAll() throws Exception {
        for (String key : new java.util.ArrayList<>(entries.keySet())) {
            if (entries.get(key) instanceof StreamConnectable) {
                ((StreamConnectable) entries.remove(key)).close();
            }
        }
    }
}
