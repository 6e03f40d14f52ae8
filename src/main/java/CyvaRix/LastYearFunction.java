package CyvaRix;

import java.sql.Types;

public class LastYearFunction extends BaseFunction
{
	public LastYearFunction()
	{
		super("LAST_YEAR", Types.TIMESTAMP, 0, 0);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args)
		throws Exception
	{
		checkArgs(args);
		
		// today's date moved back by one year
		ResultValue tsv = ResultValue.now();
		ResultValue ytsv = new ResultValue(tsv.getYear(), tsv.getMonth(), tsv.getDay());
		ytsv.addYears(-1);
		
		return ytsv;
	}	
}
