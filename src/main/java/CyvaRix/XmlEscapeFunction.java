package CyvaRix;

import java.sql.Types;

public class XmlEscapeFunction extends BaseFunction
{
	public XmlEscapeFunction()
	{
		super( "XML_ESCAPE", Types.VARCHAR, 1, 1 );
	}

	/**
	 * Takes one argument: null yields null, a string is XML-escaped, and any other type raises an
	 * error.
	 */
	@Override
	public Object evaluate( EvalContext ctx, Object[] parmVals ) throws Exception
	{
		// If the arguments are not valid throw an exception
		checkArgs( parmVals );

		// If the value was null return null
		if ( isNull( parmVals[0] ) )
			return null;

		// If the argument is valid escape it as XML
		if ( parmVals[0] instanceof String )
			return StringUtil.escape( (String)parmVals[0] );

		// If we get here the first parameter is not a string
		throw ErrorFactory.create( "Function",
								   ErrorFactory.format( "The parameter is not a valid value." ),
								   new Object[0] );
	}
}
