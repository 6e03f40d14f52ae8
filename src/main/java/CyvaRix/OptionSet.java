package CyvaRix;

import java.util.EnumMap;
import java.util.Map;

public class OptionSet {
    private final Map<ProviderOption, Object> values = new EnumMap<>(ProviderOption.class);

    public void set(ProviderOption option, Object value) {
        values.put(option, value);
    }

    public Object get(ProviderOption option) {
        return values.get(option);
    }

    public String[] getStrings(ProviderOption option) {
        Object value = values.get(option);
        return value instanceof String[] ? (String[]) value : new String[0];
    }
}
