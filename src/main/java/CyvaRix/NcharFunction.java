/*
 * NCHAR turns an integer code into a one-character string, or null when it is unconvertible (read
 * as -1) or outside 0..65535.
 */
package CyvaRix;

import java.sql.Types;

public class NcharFunction extends BaseFunction {

	public NcharFunction() {
		super("NCHAR", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		if (!checkArgs(args, true)) return null;

		int i = ValueConverter.toInt(args[0], -1);
		// The bounds match char's 16-bit range, so the cast below never wraps.
		if (i < 0 || i > 65535) return null;

		return "" + (char)i;
	}

}
