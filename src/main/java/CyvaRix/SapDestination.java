package CyvaRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// The temporary tables of a connection (NAME#TEMP): rows given once and then passed by name as the table
// argument of a procedure call. Names are not case-sensitive.
public class SapDestination {
    private final Map<String, List<RfcIterator>> tables = new HashMap<>();

    private static String key(String name) {
        return name.trim().toUpperCase(Locale.ROOT);
    }

    // The rows of the table, or null when it doesn't exist.
    public synchronized List<RfcIterator> getTable(String name) {
        List<RfcIterator> rows = tables.get(key(name));
        return rows == null ? null : new ArrayList<>(rows);
    }

    // Adds a row (column name -> value) to the table, creating it.
    public synchronized void addRow(String name, Map<String, String> values) throws ConversionException {
        ItemWrapper row = new ItemWrapper(new ItemData());
        row.setWritable(true);
        for (Map.Entry<String, String> e : values.entrySet()) {
            row.set(e.getKey(), e.getValue());
        }
        tables.computeIfAbsent(key(name), k -> new ArrayList<>()).add(row);
    }

    public synchronized void dropTable(String name) {
        tables.remove(key(name));
    }
}
