package CyvaRix;

/**
 * Subclass of ContextBase with public constructors.
 */
public class ContextWrapper extends ContextBase
{
	public ContextWrapper()
	{
		super();
	}
	
	public ContextWrapper(final PropertySource contextHandle )
	{
		super(contextHandle);
	}
}
