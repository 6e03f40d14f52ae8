/*
 * A BasePair of a key and a value, with the third argument fixed at 0.
 */
package CyvaRix;

public class PairHolder extends BasePair
{
	public PairHolder(Object key, Object value)
	{
		super(key, value, 0);
	}
}
