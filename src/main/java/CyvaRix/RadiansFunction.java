package CyvaRix;

import java.sql.Types;

/**
 * SQL RADIANS function taking exactly one argument and returning a double; a null argument gives
 * null.
 */
public class RadiansFunction extends BaseFunction {

	public RadiansFunction() {
		super("RADIANS", Types.DOUBLE, 1, 1);
	}

	@Override
    public Object evaluate(EvalContext context, Object[] row) throws Exception {
		checkArgs(row);
		if (isNull(row[0])) {
			return null;
		}

		final double n2 = ValueConverter.toDouble(row[0], 0.0);
		// Degrees times π/180, so 180 gives about 3.14159.
		return n2 * 0.017453292519943295;
	}
}
