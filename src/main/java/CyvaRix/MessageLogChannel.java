package CyvaRix;

import java.util.Vector;

class MessageLogChannel extends ScriptScope {

	public static String LOG_SUFFIX =  "_log";
	ScriptLogger logger = null;
	ScriptContext context = null;

	String infoText = "";
	String errorText = "";
	String warningText = "";
	
	public MessageLogChannel(ScriptContext context) {
		super();
		name = LOG_SUFFIX;
		this.context = context;
	}

	@Override
	public ScriptObject getScope(String scope, boolean brakets) {
		return this;
	}

	@Override
	public String getValue(String key, boolean brakets) {
		// Keys match in any case, and unknown keys yield null.
		if (key.toLowerCase().equals("info"))
			return infoText;
		else if (key.toLowerCase().equals("error"))
			return errorText;
		else if (key.toLowerCase().equals("warning"))
			return warningText;
		
		return null;
	}

	@Override
	public void setValue(String key, String value) {
		// The logger is taken from the context on the first set. While the context has none, the
		// value is dropped and getValue keeps returning the old text.
		if (logger == null)
			logger = context.logger;
		if (logger == null)
			return;
		// Only info, error and warning are stored and logged under the session id. Other keys are
		// ignored.
		if (key.toLowerCase().equals("info"))
		{
			infoText = value;
			logger.log(context.session.id, "info", value);
		}
		else if (key.toLowerCase().equals("error"))
		{
			errorText = value;
			logger.log(context.session.id, "error", value);
		}
		else if (key.toLowerCase().equals("warning"))
		{
			warningText = value;
			logger.log(context.session.id, "warning", value);
		}
	}

	@Override
	public Vector getKeys(String scope, boolean brakets) {
		Vector keys = new Vector();
		keys.add("error");
		keys.add("info");
		keys.add("warning");
		return keys;
	}

}
