package CyvaRix;

// Adjusts the provider's options for a connection: pseudo columns named by the PseudoColumns property
// (Table=Column pairs, comma-separated, or plain column names) join the provider's own.
public class OptionsExtension {
    public OptionSet apply(OptionSet defaults, Connection2 connection) {
        OptionSet options = new OptionSet();
        for (ProviderOption option : ProviderOption.values()) {
            options.set(option, defaults.get(option));
        }
        String extra = connection.get("PseudoColumns");
        if (!StringUtil.isEmpty(extra)) {
            java.util.List<String> names = new java.util.ArrayList<>(java.util.Arrays.asList(defaults.getStrings(ProviderOption.PseudoColumns)));
            for (String item : StringUtil.split(extra, ",")) {
                String name = item.substring(item.indexOf('=') + 1).trim();
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
            options.set(ProviderOption.PseudoColumns, names.toArray(new String[0]));
        }
        return options;
    }
}
