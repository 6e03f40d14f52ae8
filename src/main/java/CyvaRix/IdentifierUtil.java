package CyvaRix;

// Names given to a QuoteFormat.
public final class IdentifierUtil {
    private IdentifierUtil() {
    }

    // The bare name of one already quoted in the format's way (so it isn't quoted twice); others as given.
    public static String escape(String name, QuoteFormat format) {
        String quoted = format.quote("");
        String open = quoted.substring(0, quoted.length() / 2);
        String close = quoted.substring(quoted.length() / 2);
        if (name.length() > quoted.length() && name.startsWith(open) && name.endsWith(close)) {
            return name.substring(open.length(), name.length() - close.length()).replace(close + close, close);
        }
        return name;
    }
}
