/*
 * Holds the delimiter, quote, escape and alternate characters of a delimited document format,
 * where a zero char means "not set", and tells whether a given character has any of those roles.
 * The checks build on each other: isAnyDelimiter covers the record, field, sub and alternate-field
 * delimiters, isSpecialChar adds the quote, and isReservedChar adds delimiterAlt. isAnySpecial
 * compares against all seven stored characters, and escapeInto uses it to put the escape character
 * in front of each such character in a value. copyFrom copies the base settings and then the seven
 * characters.
 */
package CyvaRix;

public class DelimiterSettings extends BaseDelimiterSettings {
    private char recordDelimiter;
    private char fieldDelimiter;
    private char quoteChar;
    private char delimiterAlt;
    private char subDelimiter;
    private char escapeChar;
    private char altFieldDelimiter;

    public DelimiterSettings() {
        // Every character starts at zero, so isUnset returns true until a setter stores a nonzero
        // value.
        clear();
    }

    public void clear() {
        recordDelimiter = 0;
        fieldDelimiter = 0;
        quoteChar = 0;
        delimiterAlt = 0;
        subDelimiter = 0;
        escapeChar = 0;
        altFieldDelimiter = 0;
    }

    public char getEscapeChar() {
        return this.escapeChar;
    }

    public void setEscapeChar(char escapeChar) {
        this.escapeChar = escapeChar;
    }

    public char getSubDelimiter() {
        return this.subDelimiter;
    }

    public void setSubDelimiter(char subDelimiter) {
        this.subDelimiter = subDelimiter;
    }

    public char getQuoteChar() {
        return this.quoteChar;
    }

    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    public char getDelimiterAlt() {
        return this.delimiterAlt;
    }

    public void setDelimiterAlt(char delimiterAlt) {
        this.delimiterAlt = delimiterAlt;
    }

    public char getFieldDelimiter() {
        return this.fieldDelimiter;
    }

    public void setFieldDelimiter(char fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }

    public char getRecordDelimiter() {
        return this.recordDelimiter;
    }

    public void setRecordDelimiter(char recordDelimiter) {
        this.recordDelimiter = recordDelimiter;
    }

    public char getAltFieldDelimiter() {
        // A zero alternate falls back to the field delimiter, so with field delimiter ',' and no
        // alternate set this returns ','.
        return this.altFieldDelimiter == 0 ? getFieldDelimiter() : this.altFieldDelimiter;
    }

    public void setAltFieldDelimiter(char altFieldDelimiter) {
        this.altFieldDelimiter = altFieldDelimiter;
    }

    /**
     * Because it calls getAltFieldDelimiter, an unset alternate just repeats the field delimiter
     * test, and the record test also accepts '\r' and '\n' while no record delimiter is set.
     */
    public boolean isAnyDelimiter(char c) {
        return (this.isRecordDelimiter(c) || c == this.getFieldDelimiter() || c == this.getSubDelimiter()
                || c == this.getAltFieldDelimiter());
    }

    public boolean isUnset() {
        return (this.recordDelimiter == 0
                && this.fieldDelimiter == 0
                && this.quoteChar == 0
                && this.delimiterAlt == 0
                && this.subDelimiter == 0
                && this.escapeChar == 0
                && this.altFieldDelimiter == 0);
    }

    public boolean isSpecialChar(char c) {
        return this.isQuoteChar(c) || this.isAnyDelimiter(c);
    }

    public boolean isReservedChar(char c) {
        return this.isDelimiterAlt(c) || this.isSpecialChar(c);
    }

    public boolean isRecordDelimiter(char c) {
        // With no record delimiter set, both '\r' and '\n' count as record delimiters, so either
        // line-ending character ends a record; once one is set, only that exact character matches.
        return (c == this.getRecordDelimiter()
                || (this.getRecordDelimiter() == 0 && (c == '\r' || c == '\n')));
    }

    public boolean isEscapeChar(char c) {
        return c == this.getEscapeChar();
    }

    public boolean isQuoteChar(char c) {
        return c == this.getQuoteChar();
    }

    public boolean isDelimiterAlt(char c) {
        return c == this.getDelimiterAlt();
    }

    public boolean isAnySpecial(char c) {
        // Unlike isSpecialChar this also matches the escape character and delimiterAlt, and it
        // compares the raw record delimiter, so with none set it does not match '\r' or '\n'; any
        // field left at zero makes a NUL character in the value count as special.
        return (c == this.getRecordDelimiter()
                || c == this.getFieldDelimiter()
                || c == this.getSubDelimiter()
                || c == this.getEscapeChar()
                || c == this.getQuoteChar()
                || c == this.getDelimiterAlt()
                || c == this.getAltFieldDelimiter());
    }

    public void escapeInto(String value, StringBuilder out) {
        if (value == null) {
            return;
        }
        int len = value.length();
        // Each special character is written with the escape character in front of it, e.g. with
        // escape '?' and field delimiter '+', the value "a+b" becomes "a?+b"; other characters are
        // copied unchanged.
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            if (this.isAnySpecial(ch)) {
                // A zero escape character means none is defined, so the special character cannot
                // be written and the call fails with code 1099; characters already appended to out
                // stay there.
                if (this.getEscapeChar() != 0) {
                    out.append(this.getEscapeChar());
                } else {
                    String msg = "A delimiter is present in the document (" + ch
                            + "), but no release character has been set, or this standard does "
                            + "not support it. If the standard allows for a release character, "
                            + "define it, or remove the delimiter (" + ch
                            + ") from the values to translate this document.";
                    throw new ServiceException(1099, msg);
                }
            }
            out.append(ch);
        }
    }

    public void copyFrom(DelimiterSettings other) {
        // Base settings are copied first, then the private fields are read directly, so the
        // fallback in getAltFieldDelimiter is not applied and a zero alternate stays zero.
        super.copyBaseFrom(other);
        this.recordDelimiter = other.recordDelimiter;
        this.fieldDelimiter = other.fieldDelimiter;
        this.quoteChar = other.quoteChar;
        this.delimiterAlt = other.delimiterAlt;
        this.subDelimiter = other.subDelimiter;
        this.escapeChar = other.escapeChar;
        this.altFieldDelimiter = other.altFieldDelimiter;
    }
}
