/*
 * Formats args[0] with the pattern in args[1], trying ResultValue first, then a default-locale
 * parse with DecimalFormat, and returning the source unchanged if both fail.
 */
package CyvaRix;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatNumberFunction extends FormatterFunctionBase implements FormatterFunction
{
	@Override
	public String format2(String[] args)
	throws ConversionException
	{
		if (args == null || args.length != 2)
		{
			throw ErrorFactory.create(StringUtil.nameOf(this), "Two parameters are required.", new Object[0]);
		}

		String source = args[0];
		String format = args[1];

		try
		{
			return ResultValue.parse(source).format(format);
		}
		catch(Exception nfe)
		{
		}

		try
		{
			NumberFormat nsource = NumberFormat.getNumberInstance();
			// parse reads a leading number and ignores the rest, so 12abc parses as 12.
			Number num = nsource.parse(source);
			DecimalFormat ntarget = new DecimalFormat(format);
			return ntarget.format(num);
		}
		catch(Exception nfe)
		{
		}

		return source;
	}
}
