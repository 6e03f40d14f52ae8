/*
 * The SQL function SQUARE returns its argument times itself as a double; for example, 3 gives 9.0.
 * A null argument yields null.
 */
package CyvaRix;

import java.sql.Types;

public class SquareFunction 
	extends BaseFunction
{
	public SquareFunction()
	{
		super("SQUARE", Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(
		EvalContext context,
		Object[] args)
	throws Exception
	{
		checkArgs(args);

		if( isNull(args[0]) )
			return null;		

		double value = ValueConverter.toDouble(args[0], 0.0);
		
		return value * value;
	}
}
