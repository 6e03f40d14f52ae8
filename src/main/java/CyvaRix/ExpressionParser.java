package CyvaRix;

/**
 * Parses a column expression into a plain token, an index given in brackets or an @name=value
 * attribute, and matches the result against named values.
 */
class ExpressionParser {
    /** The parsed name buffer. */
    private HexBuffer nameBuffer = new HexBuffer();

    /** The parsed value buffer. */
    private HexBuffer valueBuffer = new HexBuffer();

    /** The parsed token buffer. */
    private HexBuffer tokenBuffer = new HexBuffer();

    /** The selector index. */
    private int index = 0;

    /**
     * Creates an uninitialized column expression parser.
     */
    public ExpressionParser() {
        // The field initializer of 0 is replaced here, so a new parser reports an index of -1, the
        // same as a cleared one.
        reset();
    }

    /**
     * Clears the parser.
     */
    public void reset() {
        index = -1;

        nameBuffer.clear();
        valueBuffer.clear();
        tokenBuffer.clear();
    }

    /**
     * Cuts the given range of text out of the text buffer.
     * 
     * @param buffer The buffer to change.
     * @param start The starting position.
     * @param end The ending position.
     */
    private void cutRange(HexBuffer buffer, int start, int end) {
        buffer.crop(start, end);
    }

    /**
     * Removes the start of the specified text buffer up to the given position.
     * 
     * @param buffer The buffer to modify.
     * @param length The position to clear up to.
     */
    private void trimTo(HexBuffer buffer, int length) {
        buffer.removeFirst(length);
    }

    /**
     * Parses the given expression into a token, an index or a name and value pair.
     * 
     * @param expression The expression to parse.
     * @return 0 if the expression was parsed, otherwise 1.
     */
    public int parse(String expression) {
        // Reset first so that a failed parse never leaves a token, index or name and value pair
        // from the previous expression.
        reset();

        HexBuffer text = new HexBuffer();
        text.setText(expression);

        // The attribute check comes before the bracket search, so in "@a=[1]" the brackets stay
        // part of the value.
        if (text.startsWith("@")) {
            return parseAttribute(text.getText());
        }

        // Check for index
        int openIndex = text.indexOf("[");
        int closeIndex = text.indexOf("]");

        // Only the first '[' and the first ']' count, and ']' must come after '['. A lone bracket
        // or "]x[" falls through to return 1. Example: "row [ 2 ]" gives token "row" and index 2.
        if (openIndex >= 0 && closeIndex > openIndex) {
            HexBuffer indexText = new HexBuffer();

            // Get the hopefully plain token
            tokenBuffer.setText(expression);
            cutRange(tokenBuffer, 0, openIndex);
            tokenBuffer.trim();

            // Get the index text
            indexText.setText(expression);
            cutRange(indexText, openIndex + 1, closeIndex);
            indexText.trim();

            // Make sure all of the text was used
            trimTo(text, closeIndex + 1);
            text.trim();
            if (text.length() > 0) {
                // The token copied above is dropped so hasToken() is false after the failure.
                tokenBuffer.clear();
                return 1;
            }

            // Check for the attribute common format
            if (indexText.startsWith("@")) {
                // In "name[@k=v]" both the token before '[' and the name and value pair are kept.
                return parseAttribute(indexText.getText());
            }

            // Parse the index
            return parseIndex(indexText.getText());
        } else if (openIndex < 0 && closeIndex < 0) {
            // Assume this is a token
            tokenBuffer.setText(expression);
            tokenBuffer.trim();
            // A blank expression also returns 0, but hasToken() stays false.
            return 0;
        }

        return 1;
    }

    /**
     * Gets boolean flag indicating if this is an index reference.
     * 
     * @return The flag.
     */
    public boolean hasIndex() {
        // parseIndex keeps only values above zero, so [0] and negative indexes never count as an
        // index.
        return (index > 0);
    }

    /**
     * Gets boolean flag indicating if this is an attribute statement.
     * 
     * @return The flag.
     */
    public boolean hasNameAndValue() {
        // "@k=" parses with a result of 0 but still reports false here, because the value is
        // empty.
        return (nameBuffer.length() > 0 && valueBuffer.length() > 0);
    }

    /**
     * Gets a boolean flag indicating if this is just a token.
     * 
     * @return The flag.
     */
    public boolean hasToken() {
        return (tokenBuffer.length() > 0);
    }

    /**
     * Gets the token value if set.
     * 
     * @return The token or empty string if not set.
     */
    public String getToken() {
        return tokenBuffer.getText();
    }

    /**
     * Gets the index value or -1 if not set.
     * 
     * @return The index value or -1 if not set.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Checks to see if the given name and value match this expression.
     * 
     * @param map The key-value data to check against.
     * @return Boolean flag indicating if there was a match.
     */
    public boolean matchesName(KeyValueMap map) {
        HexBuffer item = new HexBuffer();
        // The name is looked up by prefix, and the found value only has to contain the parsed
        // value, not equal it.
        return (map.lookupPrefixValue(nameBuffer.getText(), item) && item.contains(valueBuffer.getText()));
    }

    /**
     * Checks whether the token equals the name or is the last ':' separated part of it.
     * 
     * @param map The map to check.
     * @return Boolean flag indicating match or not.
     */
    public boolean matchesPath(KeyValueMap map) {
        if (tokenBuffer.contentEquals(map.getName())) {
            return true;
        }

        HexBuffer name = new HexBuffer();
        name.append(map.getName());

        HexBuffer suffix = new HexBuffer();
        suffix.append(":");
        suffix.append(tokenBuffer.getText());

        // The strict length check needs some text before the ':'. With token "b", the name "a:b"
        // matches but ":b" does not.
        if (suffix.length() < name.length() && name.endsWith(suffix.getText())) {
            return true;
        }

        return false;
    }

    /**
     * Parses an @name=value attribute into a name and value pair.
     * 
     * @param text The attribute text, starting with the @ symbol.
     * @return 0 if the attribute was parsed, otherwise 1.
     */
    private int parseAttribute(String text) {
        HexBuffer expression = new HexBuffer();
        expression.setText(text);

        if (expression.startsWith("@")) {
            int equalIndex = expression.indexOf('=');
            // Position 0 always holds '@', so this only requires some '='. "@=x" parses with an
            // empty name.
            if (equalIndex > 0) {
                nameBuffer.setText(expression.getText());
                valueBuffer.setText(expression.getText());

                // Trim off the leading @ symbol
                cutRange(nameBuffer, 1, equalIndex);

                // Cut off the left part of the name
                trimTo(valueBuffer, equalIndex + 1);

                // Trim the pairs
                nameBuffer.trim();
                valueBuffer.trim();

                // Remove the quotes
                if (valueBuffer.startsWith("\"") && valueBuffer.endsWith("\"")) {
                    // Every quote of that kind is removed, not only the outer pair. A value such
                    // as 'x" with mismatched ends keeps its quotes.
                    valueBuffer.replaceAll("\"", "");
                } else if (valueBuffer.startsWith("\'") && valueBuffer.endsWith("\'")) {
                    valueBuffer.replaceAll("'", "");
                }

                return 0;
            }
        }
        nameBuffer.clear();
        valueBuffer.clear();

        return 1;
    }

    /**
     * Parses the index given in brackets.
     * 
     * @param text The index text.
     * @return 0 if a positive index was parsed, otherwise 1.
     */
    private int parseIndex(String text) {
        HexBuffer expression = new HexBuffer();
        expression.setText(text);

        index = expression.intValue();
        if (index > 0) {
            return 0;
        }

        // A value of zero or below is rejected and the index goes back to -1, so getIndex()
        // reports no index.
        index = -1;
        return 1;
    }
}
