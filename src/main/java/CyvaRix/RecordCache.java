package CyvaRix;

import java.util.HashMap;
import java.util.Map;

// The rows an engine has read from the provider, by what was asked, so that a table read again within the
// engine's statement (a subquery evaluated row by row) is not read from SAP again.
public class RecordCache {
    private final ConnectionContext context;
    private final Map<String, RecordEngine.Table> tables = new HashMap<>();

    public RecordCache(ConnectionContext context, Map<String, RecordEngine.Table> initial) {
        this.context = context;
        if (initial != null) {
            tables.putAll(initial);
        }
    }

    RecordEngine.Table get(String key) {
        return tables.get(key);
    }

    void put(String key, RecordEngine.Table table) {
        tables.put(key, table);
    }
}
