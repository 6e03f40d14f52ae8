package CyvaRix;

/**
 * A timeout whose cancel does nothing and whose remaining time is -1.
 */
final class NoTimeout extends Response
{
	public NoTimeout()
	{
		// The base gets null; neither override in this class uses it.
		super( null );
	}
	
	/**
	 * Doesn't do anything.
	 */
	@Override
	public void emit()
		throws RuntimeException
	{}
	
	/**
	 * @return		always -1.
	 */
	@Override
	public long getResultCount()
	{
		return -1;
	}
}
