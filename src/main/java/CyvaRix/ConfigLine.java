/*
 * Parses one configuration line of the form "name=value", or a bare "name" flag, into a name, a
 * value and optional index text taken from brackets in the name. The constructor does all the
 * parsing. Later calls read the stored parts or convert the value to boolean, int or long,
 * throwing ServiceException 202 when that fails. getIndex turns the index text into a number only
 * on first use.
 */
package CyvaRix;

public class ConfigLine {
    private String name;
    private String value;
    private boolean flagOnly;
    private int index;
    private String indexText;

    public ConfigLine(final String s) {
        this(s, false);
    }

    /**
     * When unescape is true, backslash sequences inside a quoted value are decoded. Unquoted
     * values are never unescaped.
     */
    public ConfigLine(final String s, final boolean unescape) {
        this.name = "";
        this.value = "";
        this.flagOnly = false;
        this.index = -1;
        this.indexText = "";
        // With null or empty input the line stays in its default state: empty name and value, not
        // a flag, index -1.
        if (s == null || s.length() == 0) {
            return;
        }
        // Only the first '=' splits the line, so "a=b=c" gives name "a" and value "b=c". A line
        // with no '=' at all is a flag.
        final int index = s.indexOf("=");
        if (index == -1) {
            this.flagOnly = true;
            this.name = s.trim();
        }
        else {
            this.name = s.substring(0, index).trim();
            // When '=' is the last character, as in "key=", the value stays empty.
            if (index < s.length() - 1) {
                this.value = s.substring(index + 1).trim();
            }
            // The leading quote is always dropped, but the trailing quote only when present. Both
            // "\"abc\"" and "\"abc" give abc.
            if (this.value.startsWith("\"")) {
                int n = this.value.length();
                if (this.value.charAt(n - 1) == '\"') {
                    --n;
                }
                this.value = this.value.substring(1, n);
                if (unescape) {
                    final StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < this.value.length(); ++i) {
                        // A backslash at the very end is copied as is. \r, \n and \t become
                        // control characters, and any other escaped character is kept literally,
                        // so \" gives " and \\ gives \.
                        if (this.value.charAt(i) == '\\' && i + 1 < this.value.length()) {
                            ++i;
                            if (this.value.charAt(i) == 'r') {
                                sb.append('\r');
                            }
                            else if (this.value.charAt(i) == 'n') {
                                sb.append('\n');
                            }
                            else if (this.value.charAt(i) == 't') {
                                sb.append('\t');
                            }
                            else {
                                sb.append(this.value.charAt(i));
                            }
                        }
                        else {
                            sb.append(this.value.charAt(i));
                        }
                    }
                    this.value = sb.toString();
                }
            }
        }
        // A name like "key[3]" carries an index between the brackets.
        final int bracketStart = this.name.indexOf("[");
        if (bracketStart != -1) {
            // Without a closing bracket, everything after '[' becomes the index text.
            int bracketEnd = this.name.indexOf("]", bracketStart);
            if (bracketEnd < 0) {
                bracketEnd = this.name.length();
            }
            if (bracketEnd != bracketStart) {
                this.indexText = this.name.substring(bracketStart + 1, bracketEnd).trim();
            }
            // The bracket part is cut out and any text after "]" is kept, so "key[3]x" gives name
            // "keyx" with index text "3".
            this.name = this.name.substring(0, bracketStart) + ((bracketEnd == this.name.length()) ? "" : this.name.substring(bracketEnd + 1));
        }
    }

    public int getIndex() {
        // Parsing runs only while the cached index is negative. Empty or non-numeric index text
        // leaves -1, and parsing is tried again on every call.
        if (this.index < 0) {
            try {
                this.index = Integer.parseInt(this.indexText);
            }
            catch (Exception ex) {}
        }
        return this.index;
    }

    public String getIndexText() {
        return this.indexText;
    }

    public boolean isFlag() {
        return this.flagOnly;
    }

    public boolean matchesName(final String s) {
        return Strings.namesMatch(this.name, s);
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns the same string as getValue, that is after quote stripping and any unescaping.
     */
    public String getRawValue() {
        return this.value;
    }

    public boolean asBoolean() throws ServiceException {
        // Matching ignores case and surrounding spaces. "1", "yes" and "true" give true, "0", "no"
        // and "false" give false, and anything else throws.
        final String lowerCase = this.value.toLowerCase().trim();
        if (!lowerCase.equals("1") && !lowerCase.equals("yes") && !lowerCase.equals("true")) {
            if (lowerCase.equals("0") || lowerCase.equals("no") || lowerCase.equals("false")) {
                return false;
            }
            throw new ServiceException(202, "Error parsing boolean value \"" + this.name + "\": [" + this.value + "]");
        }
        else {
            return true;
        }
    }

    public int asInt() throws ServiceException {
        // The boolean words are accepted first, giving 1 or 0. After that comes hex, whose digits
        // after "0x" go to Strings.parseHex and are cast to int, then decimal. Any parse failure
        // becomes ServiceException 202.
        final String lowerCase = this.value.toLowerCase().trim();
        if (!lowerCase.equals("1") && !lowerCase.equals("yes") && !lowerCase.equals("true")) {
            if (lowerCase.equals("0") || lowerCase.equals("no") || lowerCase.equals("false")) {
                return 0;
            }
            try {
                if (lowerCase.startsWith("0x")) {
                    return (int)Strings.parseHex(lowerCase.substring(2));
                }
                return Integer.parseInt(lowerCase);
            }
            catch (final Exception ex) {
                throw new ServiceException(202, "Error parsing integer value \"" + this.name + "\": [" + this.value + "]");
            }
        }
        return 1;
    }

    public long asLong() throws ServiceException {
        // Unlike asInt, the boolean words are not accepted here, so "yes" throws. Only hex with a
        // "0x" prefix or a decimal number parses.
        final String lowerCase = this.value.toLowerCase().trim();
        try {
            if (lowerCase.startsWith("0x")) {
                return Strings.parseHexLong(lowerCase.substring(2));
            }
            return Long.parseLong(lowerCase);
        }
        catch (final Exception ex) {
            throw new ServiceException(202, "Error parsing long value \"" + this.name + "\": [" + this.value + "]");
        }
    }
}
