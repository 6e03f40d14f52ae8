package CyvaRix;

import java.sql.Types;

/** Calculate the tangent of {@code X}, where {@code X} is in radians. */
public class TanFunction extends BaseFunction {

	public TanFunction() {
		super("TAN", Types.DOUBLE, 1, 1);
	}

	@Override
    public Object evaluate(EvalContext context, Object[] row) throws Exception {
		checkArgs(row);

		// SQL NULL in gives NULL out, before any conversion.
		if (isNull(row[0])) {
			return null;
		}

		final double val = ValueConverter.toDouble(row[0], 0.0);
		// The tangent goes through toResult instead of being returned directly.
		return toResult(Math.tan(val));
	}
}
