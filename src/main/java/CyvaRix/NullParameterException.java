package CyvaRix;

public class NullParameterException extends IllegalArgumentException
{
	public NullParameterException(String parameterName)
	{
		super("Parameter " + parameterName + " cannot be null.");
	}
}
