/*
 * Passes each reported exception's message to the context's logger in the "error" group, using the
 * session name or "" when it is unset.
 */
package CyvaRix;

public class ErrorLogger implements ExceptionListener {
	
	private LogContext context;
	
	public ErrorLogger(LogContext context) {
		this.context = context;
	}

	@Override
	public void onException(Exception ex) {
		log("error", ex.getMessage());
	}

	public void log(String group, String text) {
		context.logger.log(context.settings.sessionName == null ? "" : context.settings.sessionName, group, text);
	}

}
