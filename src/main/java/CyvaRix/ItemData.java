package CyvaRix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// The content of an item: attributes by lower-cased name, each with its name as set and its values,
// and the row of row mode.
public class ItemData {
    final Map<String, String> names = new LinkedHashMap<>();
    final Map<String, List<String>> values = new LinkedHashMap<>();
    Vector row;
    Map<String, Integer> columnMap;
    boolean indexed;
    boolean columnsChanged;

    public static ItemData copy(ItemData source, boolean deep) {
        ItemData copy = new ItemData();
        copy.names.putAll(source.names);
        source.values.forEach((k, v) -> copy.values.put(k, deep ? new ArrayList<>(v) : v));
        copy.row = source.row == null || !deep ? source.row : new Vector(source.row);
        copy.columnMap = source.columnMap;
        copy.indexed = source.indexed;
        copy.columnsChanged = source.columnsChanged;
        return copy;
    }
}
