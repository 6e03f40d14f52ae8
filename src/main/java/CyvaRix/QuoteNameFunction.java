/*
 * Implements a QUOTENAME SQL function that wraps a name of 1 to 128 characters in a delimiter pair
 * and doubles each closing delimiter inside it. It returns null for a null, empty or over-long
 * name, or for an unsupported delimiter.
 */
package CyvaRix;

import java.sql.Types;

public class QuoteNameFunction extends BaseFunction
{
    public QuoteNameFunction() {
        super("QUOTENAME", Types.VARCHAR, 1, 2);
    }
    
    @Override
    public Object evaluate(final EvalContext evalContext, final Object[] array) throws Exception {
        checkArgs(array);
        if (!isNull(array[0]) && ValueConverter.asString(array[0], null).length() > 0 && ValueConverter.asString(array[0], null).length() <= 128) {
            final String name = ValueConverter.asString(array[0], null);
            char quote;
            // Only the first character of the second argument counts; when that argument is
            // missing, null or empty, the default ']' selects square brackets.
            if (array.length > 1 && !isNull(array[1]) && ValueConverter.asString(array[1], null).length() > 0) {
                quote = ValueConverter.asString(array[1], null).charAt(0);
            }
            else {
                quote = ']';
            }
            final StringBuffer sb = new StringBuffer();
            // bracket pairs open with the opening character and close with the closing one
            if (quote == '[' || quote == ']') {
                if (quote == '[') {
                    quote = ']';
                }
                if (quote == ']') {
                    sb.append('[');
                }
                else {
                    sb.append(quote);
                }
            }
            else if (quote == '<' || quote == '>') {
                if (quote == '<') {
                    quote = '>';
                }
                if (quote == '>') {
                    sb.append('<');
                }
                else {
                    sb.append(quote);
                }
            }
            else if (quote == '(' || quote == ')') {
                if (quote == '(') {
                    quote = ')';
                }
                if (quote == ')') {
                    sb.append('(');
                }
                else {
                    sb.append(quote);
                }
            }
            else if (quote == '{' || quote == '}') {
                if (quote == '{') {
                    quote = '}';
                }
                if (quote == '}') {
                    sb.append('{');
                }
                else {
                    sb.append(quote);
                }
            }
            else if (quote == '\'') {
                // Single quotes, double quotes and backticks open and close with the same
                // character.
                sb.append('\'');
            }
            else if (quote == '\"') {
                sb.append('\"');
            }
            else {
                if (quote != '`') {
                    // Any other delimiter yields null.
                    return null;
                }
                sb.append('`');
            }
            for (int i = 0; i < name.length(); ++i) {
                final char ch = name.charAt(i);
                // Only the closing delimiter is doubled: name a]b with the default gives [a]]b],
                // while an opening '[' inside the name is copied as it is.
                if (ch == quote) {
                    sb.append(ch).append(ch);
                }
                else {
                    sb.append(ch);
                }
            }
            sb.append(quote);
            return sb.toString();
        }
        return null;
    }
}
