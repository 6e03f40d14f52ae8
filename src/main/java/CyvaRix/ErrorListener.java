/*
 * Extends MessageSink with callbacks for plain messages and for coded errors.
 */
package CyvaRix;

public interface ErrorListener extends MessageSink
{
	void onMessage( String message );

	void onError( int code, String message );
}
