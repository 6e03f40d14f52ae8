package CyvaRix;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// A catalog of connection properties: 19 entries a property, starting with its name
// (0 name, 1 display name, 2 type, 3 default, 4 allowed values, 5 description, 6 required, ...).
public interface ConnectionPropertyProvider {
    int FIELDS = 19;

    String[] getProperties();

    // The properties that have a default, with it.
    default Map<String, String> getDefaults() {
        Map<String, String> defaults = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String[] catalog = getProperties();
        for (int i = 0; i + FIELDS <= catalog.length; i += FIELDS) {
            if (!catalog[i + 3].isEmpty()) {
                defaults.put(catalog[i], catalog[i + 3]);
            }
        }
        return defaults;
    }

    // Every property with its given value (names in any case), else its default.
    default DriverPropertyInfo[] getPropertyInfo(Map<String, String> given) {
        String[] catalog = getProperties();
        List<DriverPropertyInfo> result = new ArrayList<>();
        for (int i = 0; i + FIELDS <= catalog.length; i += FIELDS) {
            DriverPropertyInfo p = new DriverPropertyInfo(catalog[i], given.getOrDefault(catalog[i], catalog[i + 3]));
            p.description = catalog[i + 5];
            p.required = Boolean.parseBoolean(catalog[i + 6]);
            p.choices = catalog[i + 4].isEmpty() ? null : catalog[i + 4].split(",");
            result.add(p);
        }
        return result.toArray(new DriverPropertyInfo[0]);
    }
}
