/*
 * Holds a cancel request that checkCancelled turns into an OperationCancelledException until reset
 * clears it.
 */
package CyvaRix;

public class CancelFlag
{
	private boolean cancelled;

	public void cancel()
	{
		cancelled = true;
	}

	public void checkCancelled()
	throws Exception
	{
		if (cancelled)
			throw new OperationCancelledException();
	}

	public void reset()
	{
		cancelled = false;
	}

}
