/*
 * Wraps an EngineCore: the constructor builds the core with this adapter as its listener, applies
 * default settings while the core's initialized flag is raised, then lowers the flag. Log and data
 * events go to an optional callback, and configuration reads rethrow as unchecked.
 */
package CyvaRix;

/** Simple wrapper for {@link EngineCore}. */
public class EngineAdapter implements EngineListener {

	private EngineCore engine = null;
	private EngineCallback listener = null;

	public EngineAdapter() {
		this(null);
	}

	public EngineAdapter(EngineCallback listener) {
		this(listener, null);
	}

	public EngineAdapter(EngineCallback listener, Object owner) {
		this.listener = listener;
		try {
			// With no owner given, the adapter itself is the owner.
			engine = new EngineCore(this, (owner == null) ? this : owner);
			// The flag is raised only for the default setup below and lowered again once it ends.
			engine.initialized = true;
			engine.setEnabled(false);
			engine.setRequestText("");
			engine.setRequestBytes(new byte[0]);
			engine.setResponseText("");
			engine.setContentType("");
			engine.setStatusText("ok");
			engine.setResponseBytes(new byte[0]);
			engine.setEncoding("");
			engine.setHeaders("");
		} catch (ServiceException ex) {
		}
		engine.initialized = false;
	}

	public String config(String property) {
		try {
			return engine.getConfigProperty(property);
		} catch (ServiceException ex) {
			// The checked ServiceException is wrapped so callers need not declare it.
			throw new UncheckedServiceException(ex);
		}
	}

	@Override
	public void onLog(int level, String message) {
		// With no callback, log and data events are ignored.
		if (listener != null) {
			listener.onLog(level, message);
		}
	}

	@Override
	public void onData(String plug, byte[] payload) {
		if (listener != null) {
			listener.onData(plug, payload);
		}
	}
}
