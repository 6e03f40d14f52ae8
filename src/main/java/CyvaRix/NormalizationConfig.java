package CyvaRix;

// How the engine compares table and column names.
public class NormalizationConfig {
    public static final NormalizationConfig DEFAULT = new NormalizationConfig(false);

    private final boolean caseSensitive;

    public NormalizationConfig(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean sameName(String a, String b) {
        return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
    }

    // Whether the names are the same as the provider's NormalizationOptions compare them.
    public static boolean same(String a, String b) {
        NormalizationConfig names = (NormalizationConfig) ProviderRegistry.defaultOptions.get(ProviderOption.NormalizationOptions);
        return a == null || b == null ? a == b : names.sameName(a, b);
    }
}
