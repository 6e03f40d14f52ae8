/*
 * Implements STARTSWITH with exactly two arguments, returning the integer 1 when the first value
 * begins with the second and 0 otherwise.
 */
package CyvaRix;

import java.sql.Types;

public class StartsWithFunction extends BaseFunction {
    public StartsWithFunction() {
        super("STARTSWITH", Types.INTEGER, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        // Returns null when checkArgs rejects the arguments.
        if (!checkArgs(args, true)) {
            return null;
        }

        String value = ValueConverter.asString(args[0], "");
        String prefix = ValueConverter.asString(args[1], "");

        if (context.isCaseSensitive()) {
            return value.startsWith(prefix) ? 1 : 0;
        } else {
            // The case-insensitive test tries lower-case folding and then upper-case folding,
            // since some characters match in only one of the two.
            boolean result = value.toLowerCase().startsWith(prefix.toLowerCase());
            if (!result) {
                result = value.toUpperCase().startsWith(prefix.toUpperCase());
            }
            return result ? 1 : 0;
        }
    }
}
