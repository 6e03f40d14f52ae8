/*
 * Splits a string into tokens separated by any character of a delimiter set, and also exposes them
 * through Enumeration. hasMoreTokens skips delimiters and caches the start of the next token in
 * nextPosition, and nextToken reuses that value instead of scanning again. maxDelimChar lets any
 * character above the highest delimiter be rejected without a lookup in the delimiter string.
 */
package CyvaRix;

import java.util.Enumeration;

public class TokenEnumerator implements Enumeration
{
    private int position;
    private int nextPosition;
    private int length;
    private String source;
    private String delimiters;
    private boolean allowTrailingDelim;
    private boolean pendingNext;
    private boolean skipDelims;
    private char maxDelimChar;
    
    TokenEnumerator() {
        this.skipDelims = true;
        this.reset();
    }
    
    public void reset() {
        this.source = "";
        this.position = 0;
        this.nextPosition = -1;
        this.pendingNext = false;
        this.length = 0;
        this.delimiters = " \t\n\r\f";
        this.allowTrailingDelim = false;
        this.skipDelims = true;
    }
    
    /**
     * The options argument is ignored; this method only delegates to setSourceAndDelims.
     */
    public void setSource(final String source, final int options, final String delims) {
        this.setSourceAndDelims(source, delims);
    }
    
    /**
     * A null source throws NullPointerException here. A null delimiter set is accepted;
     * skipDelimiters later replaces it with an empty string, so every character then counts as
     * token text.
     */
    public void setSourceAndDelims(final String source, final String delimiters) {
        this.position = 0;
        this.nextPosition = -1;
        this.pendingNext = false;
        this.source = source;
        this.length = this.source.length();
        this.delimiters = delimiters;
        this.allowTrailingDelim = false;
        this.computeMaxDelimChar();
    }
    
    // highest delimiter character, used to skip the delimiter lookup for larger characters
    private void computeMaxDelimChar() {
        if (this.delimiters == null) {
            this.maxDelimChar = '\0';
            return;
        }
        char maxDelimChar = '\0';
        for (int i = 0; i < this.delimiters.length(); ++i) {
            final char ch = this.delimiters.charAt(i);
            if (maxDelimChar < ch) {
                maxDelimChar = ch;
            }
        }
        this.maxDelimChar = maxDelimChar;
    }
    
    private int skipDelimiters(int index) {
        if (this.delimiters == null) {
            this.delimiters = "";
        }
        if (!this.skipDelims) {
            return index;
        }
        while (!this.allowTrailingDelim && index < this.length) {
            final char ch = this.source.charAt(index);
            // The maxDelimChar test comes first, so indexOf runs only for characters that could be
            // delimiters. With the delimiters " ," the highest one is ',', and any letter stops
            // the skip at once.
            if (ch > this.maxDelimChar || this.delimiters.indexOf(ch) < 0) {
                break;
            }
            ++index;
        }
        return index;
    }
    
    /**
     * Returns the index of the first delimiter at or after start, or the string length when none
     * follows.
     */
    private int scanToken(final int start) {
        int end;
        for (end = start; end < this.length; ++end) {
            final char ch = this.source.charAt(end);
            if (ch <= this.maxDelimChar && this.delimiters.indexOf(ch) >= 0) {
                break;
            }
        }
        if (this.allowTrailingDelim && start == end) {
            final char delimiter = this.source.charAt(end);
            if (delimiter <= this.maxDelimChar && this.delimiters.indexOf(delimiter) >= 0) {
                ++end;
            }
        }
        return end;
    }
    
    public boolean hasMoreTokens() {
        this.nextPosition = this.skipDelimiters(this.position);
        return this.nextPosition < this.length;
    }
    
    /**
     * For "a,,b" with delimiter ",", the first call scans from 0 to 1 and returns "a". The second
     * skips both commas from 1 to 3 and returns "b". The third finds position 4 at the end and
     * returns an empty string instead of throwing.
     */
    public String nextToken() {
        // The cached start is used only when hasMoreTokens set it. Clearing it afterwards makes a
        // second nextToken without hasMoreTokens skip delimiters afresh.
        this.position = ((this.nextPosition >= 0 && !this.pendingNext) ? this.nextPosition : this.skipDelimiters(this.position));
        this.pendingNext = false;
        this.nextPosition = -1;
        if (this.position >= this.length) {
            return "";
        }
        final int position = this.position;
        this.position = this.scanToken(this.position);
        if (!this.skipDelims) {
            ++this.position;
            return this.source.substring(position, this.position - 1);
        }
        return this.source.substring(position, this.position);
    }
    
    @Override
    public boolean hasMoreElements() {
        return this.hasMoreTokens();
    }
    
    @Override
    public Object nextElement() {
        return this.nextToken();
    }
}
