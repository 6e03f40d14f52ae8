// Stand-in SAP system (not SAP code): a call of a function module in a registered program (CALL FUNCTION ...
// DESTINATION): the values SAP passes and those the program returns, by parameter name. Elementary values are
// text; a table (a TABLES parameter or a table-typed importing one) is a list of rows, each row the values of
// its fields in order.
package standin.sap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RemoteCall {
    private final String function;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, List<List<String>>> tables = new LinkedHashMap<>();

    public RemoteCall(String function) {
        this.function = function.trim().toUpperCase();
    }

    public String function() {
        return function;
    }

    // An elementary value, or null if it was neither passed nor returned.
    public String get(String param) {
        return values.get(param);
    }

    public RemoteCall set(String param, String value) {
        values.put(param, value == null ? "" : value);
        return this;
    }

    public Map<String, String> values() {
        return Collections.unmodifiableMap(values);
    }

    // The rows of a table, empty when first asked for.
    public List<List<String>> table(String param) {
        return tables.computeIfAbsent(param, k -> new ArrayList<>());
    }

    public Map<String, List<List<String>>> tables() {
        return Collections.unmodifiableMap(tables);
    }
}
