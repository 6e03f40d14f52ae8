package CyvaRix;

public class LastYearFunction extends BaseFunction
{
	public LastYearFunction()
	{
		super("LAST_YEAR", 93, 0, 0);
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
