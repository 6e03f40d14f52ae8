/*
 * Parses one "name[index]=value" line into a name, a value, optional index text and a bare flag,
 * all inside the constructor. The value is converted to boolean or int on demand. toString writes
 * the entry back as name="value" with escapes.
 */
package CyvaRix;

public class IniEntry {

    public IniEntry(String lineIn) {
        this (lineIn, false);
    }

    /**
     * Null or empty input leaves the defaults in place: name "", value "", not bare, index -1.
     */
    public IniEntry(String lineIn, boolean transform) {
        if ((lineIn == null) || (lineIn.length() == 0)) {
            return;
        }

        // The split is at the first '=', so "a=b=c" gives name "a" and value "b=c".
        int p = lineIn.indexOf("=");
        // A line without '=' is bare: the trimmed line is the name and the value stays "".
        if (p == -1) {
            bare = true;
            name = lineIn.trim();
        } else {
            name = lineIn.substring(0,p).trim();

            // When '=' is the last character, the value stays "".
            if (p < (lineIn.length() - 1)) {
                value = lineIn.substring(p+1).trim();
            }
            // The value is already trimmed, so only spaces inside the quotes survive; the opening
            // quote is always dropped and the closing one only if present, so both "abc" and "abc
            // become abc.
            if (value.startsWith("\"")) {
                int vi = value.length();
                if (value.charAt(vi-1 ) == '"') {
                    vi--;
                }
                value = value.substring(1,vi);
                // With transform, \r, \n and \t become control characters and any other escaped
                // character is kept as is, so \\ gives \ and \" gives "; a final lone backslash is
                // kept.
                if (transform) {    // convert escaped characters
                    StringBuffer sb = new StringBuffer();
                    for (int k=0; k<value.length(); k++) {
                        if ((value.charAt(k) == '\\') && (k + 1 < value.length())) {
                            k++;
                            if (value.charAt(k) == 'r') {
                                sb.append('\r');
                            } else if (value.charAt(k) == 'n') {
                                sb.append('\n');
                            } else if (value.charAt(k) == 't') {
                                sb.append('\t');
                            } else {
                                sb.append(value.charAt(k));
                            }
                        } else {
                            sb.append(value.charAt(k));
                        }
                    }
                    value = sb.toString();
                }
            }
        }

        // Bracketed index text is cut out of the name; "key[3]" gives name "key" and index "3",
        // and "a[2]b" gives name "ab".
        int bi = name.indexOf("[");  // see if this is an indexed value
        if (bi != -1) {
            int bi2 = name.indexOf("]", bi);
            // With no closing bracket the index runs to the end of the name, so "key[3" also gives
            // name "key" and index "3".
            if (bi2 < 0) {
                bi2 = name.length();
            }
            if (bi2 != bi) {
                indexStr = name.substring(bi+1, bi2).trim();
            }
            name = name.substring(0, bi) + ((bi2 == name.length())?"":name.substring(bi2 + 1));
        }
    }

    /**
     * The index is parsed on first use; text that does not parse leaves -1, and parsing is tried
     * again on each call.
     */
    public int getIndex() {
        if (index < 0) {
            try {
                index = Integer.parseInt(indexStr);
            } catch(Exception e) {
            }
        }
        return index;
    }

    public boolean isBare() {
        return bare;
    }

    /**
     * The comparison goes through StringUtil.equalsIgnoreCase with the index already removed from
     * the name.
     */
    public boolean matchesName(String fName) {
        if (StringUtil.equalsIgnoreCase(name, fName)) {
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the same text as getValue, after quote removal and any escape conversion.
     */
    public String getRawValue() {
        return value;
    }

    /**
     * Case and surrounding spaces are ignored: 1/yes/true give true, 0/no/false give false, and
     * anything else throws ServiceException 202.
     */
    public boolean getBoolean() throws ServiceException {
        String lcValue = value.toLowerCase().trim();
        if (lcValue.equals("1") || lcValue.equals("yes") || lcValue.equals("true")) {
            return true;
        }
        if (lcValue.equals("0") || lcValue.equals("no") || lcValue.equals("false")) {
            return false;
        }

        throw new ServiceException(202
            ,"Error parsing boolean value \"" + name + "\": [" + value + "]");
    }

    /**
     * The boolean words give 1 or 0; "0x1F" is lowercased and parsed by StringUtil.parseHex("1f")
     * then cast to int; other text is parsed as decimal, and any failure throws ServiceException
     * 202.
     */
    public int getInt() throws ServiceException {
        String lcValue = value.toLowerCase().trim();
        if (lcValue.equals("1") || lcValue.equals("yes") || lcValue.equals("true")) {
            return 1;
        }
        if (lcValue.equals("0") || lcValue.equals("no") || lcValue.equals("false")) {
            return 0;
        }

        try {
            if (lcValue.startsWith("0x")) {
                return (int)StringUtil.parseHex(lcValue.substring(2));
            }
            return Integer.parseInt(lcValue);
        } catch (Exception e) {
            throw new ServiceException(202
                ,"Error parsing integer value \"" + name + "\": [" + value + "]");
        }
    }

    /**
     * A bare entry prints only its name; otherwise the value is quoted with CR, LF, tab and
     * backslash escaped, which transform parsing turns back. The index is not printed, because it
     * was removed from the name.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        if (!isBare()) {
            sb.append("=");

            String val = getValue();

            sb.append("\"");
            int valLen = val.length();
            for (int i = 0; i < valLen; i++) {
                char ch = val.charAt(i);
                if (ch == '\r') {
                    sb.append("\\r");
                } else if (ch == '\n') {
                    sb.append("\\n");
                } else if (ch == '\t') {
                    sb.append("\\t");
                } else if (ch == '\\') {
                    sb.append("\\\\");
                } else {
                    sb.append(ch);
                }
            }
            sb.append("\"");
        }
        return sb.toString();
    }

    private String name = "";
    private String value = "";
    private boolean bare = false;
    private int index = -1;
    /**
     * Raw text between the brackets; getIndex parses it into index.
     */
    private String indexStr = "";   // if there was an index specified, store the string here
}
