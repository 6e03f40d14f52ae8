package CyvaRix;

import java.sql.Types;

/**
 * String replace function.
 */
public class ReplaceFunction extends BaseFunction {
	/**
	 * Default constructor.
	 */
	public ReplaceFunction() {
		super("REPLACE", Types.VARCHAR, 3, 3);
	}

	/**
	 * Returns the first argument with the second replaced by the third.
	 * @param scope              Current scope
	 * @param args []            Argument array of length 3
	 */
	@Override
	public Object evaluate(EvalContext scope, Object args[]) throws Exception {
		// 1. Do general param validation
		super.checkArgs(args);

		// Any null argument gives null.
		if( isNull(args[0]) || isNull(args[1]) || isNull(args[2]) )
		 return null;
		
		String x = ValueConverter.asString(args[0], null);

		// An empty source gives null, not an empty string.
		if (StringUtil.isEmpty(x))
			return null;

		String y = ValueConverter.asString(args[1], null);

		// An empty search string returns the source unchanged.
		if (StringUtil.isEmpty(y))
			return x;

		return StringUtil.replace(x, y, ValueConverter.asString(args[2], null));
	}
}
