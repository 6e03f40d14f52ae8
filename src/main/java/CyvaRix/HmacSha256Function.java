/*
 * Signs data with the given key through the shared HMAC code, using HmacSHA256.
 */
package CyvaRix;

public class HmacSha256Function extends HmacFunctionBase implements FormatterFunction
{
	@Override
	public String sign(String data, String[] key)
	throws ConversionException
	{
		return compute(data, key, HmacFunctionBase.Algorithm.HmacSHA256);
	}
}
