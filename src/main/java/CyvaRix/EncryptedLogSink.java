/*
 * Log sink that passes each log call to an optional listener, and also offers string encryption
 * through a CipherComponent set up once in the constructor. The shorter constructors chain to the
 * three-argument one. A null context makes the sink itself the engine's context.
 */
package CyvaRix;

public class EncryptedLogSink implements LogSink
{
	private CipherComponent engine = null;
	private LogListener listener = null;

	public EncryptedLogSink() {
		this(null);
	}

	public EncryptedLogSink( LogListener listener) {
		this(listener, null);
	}

	public EncryptedLogSink( LogListener listener, Object context) {
		this.listener = listener;

		try {
			// The setter calls run after configuring is set to true; it goes back to false at the
			// end of the constructor.
			engine = new CipherComponent(this, (context == null ? this : context));
			engine.configuring = true;
			engine.setHexOutput(false);
			engine.setBase64Output(false);
			engine.setKeyBytes(new byte[0]);
			engine.setDeriveKey(false);
			engine.setAlgorithm("3DES");
			engine.setCipherMode(1);
			engine.setKeyString("");
			engine.setIvBytes(new byte[0]);
			engine.setIvString("");
			engine.setKeyFormat("PEM");
			engine.setHashAlgorithm("SHA256");
			engine.setIncludeIv(false);
			engine.setStreamMode(false);
		} catch (ServiceException e) {
		}

		// Reached even when a setter throws, because the ServiceException is caught and ignored
		// above; settings applied before the failure stay in effect.
		engine.configuring = false;
	}

	/**
	 * Uses the engine settings fixed in the constructor; a ServiceException is rethrown unchecked,
	 * so callers need no throws clause.
	 */
	public String encrypt(String text) {
		try {
			return engine.encrypt(text);
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}

	@Override
	public void log(int severity, String message) {
		// Without a listener the call is silently dropped; all four log methods follow this rule.
		if (listener != null) {
			listener.onLog(severity, message);
		}
	}

	@Override
	public void logWithDetail(int severity, String message, String detail) {
		if (listener != null) {
			listener.onLogDetail(severity, message, detail);
		}
	}

	@Override
	public void logEntry(String session, String typeStr, String code, String message) {
		if (listener != null) {
			listener.onEntry(session, typeStr, code, message);
		}
	}

	@Override
	public void logBinaryEntry(String session, String typeStr, String code, byte[] message) {
		if (listener != null) {
			listener.onBinaryEntry(session, typeStr, code, message);
		}
	}
}
