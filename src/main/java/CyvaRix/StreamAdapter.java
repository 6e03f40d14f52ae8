/*
 * Wraps a StreamEngine: the constructor applies default settings while the engine's initialized
 * flag is raised, then lowers it. Byte-range writes are turned into text with Strings.fromBytes
 * before they reach the engine. Each ServiceException is rethrown as UncheckedServiceException,
 * and status events go to an optional listener.
 */
package CyvaRix;

/** Simple wrapper for {@link StreamEngine}. */
public class StreamAdapter implements StreamInterface {

	private StreamEngine stream = null;
	private StreamListener listener = null;

	public StreamAdapter() {
		this(null);
	}

	public StreamAdapter(StreamListener listener) {
		this(listener, null);
	}

	public StreamAdapter(StreamListener listener, Object owner) {
		this.listener = listener;
		try {
			// With no owner given, the adapter itself is the owner.
			stream = new StreamEngine(this, (owner == null) ? this : owner);
			stream.initialized = true;
			stream.setEnabled(false);
			stream.setOutputData("");
			stream.setFileName("");
			stream.setInputData("");
			stream.setMode(0);
			// Permissions are given as the text "0755", together with mode 0, format 1 and no
			// overwriting.
			stream.setPermissions("0755");
			stream.setOverwrite(false);
			stream.setFormat(1);
		} catch (ServiceException ex) {
		}
		stream.initialized = false;
	}

	/**
	 * Returns the engine's input data; readAll returns its output data.
	 */
	public byte[] getPayload() {
		return stream.getInputData();
	}

	/**
	 * Sets the engine's input data to the given byte range converted to text, replacing the
	 * earlier input.
	 */
	public void write(byte[] data, int offset, int length) {
		try {
			stream.setInputData(Strings.fromBytes(data, offset, length));
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	public byte[] readAll() {
		return stream.getOutputData();
	}

	/**
	 * Passes the byte range as text to setOutputData on the engine.
	 */
	public void append(byte[] data, int offset, int length) {
		try {
			stream.setOutputData(Strings.fromBytes(data, offset, length));
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	public void setMode(int mode) {
		try {
			stream.setMode(mode);
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	public String config(String config) {
		try {
			return stream.getConfigProperty(config);
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	public void flush() {
		try {
			stream.flush();
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	public void close() {
		try {
			stream.close();
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	@Override
	public void onStatus(int status) {
		// Status events are ignored when no listener was given.
		if (listener != null) {
			listener.onStatus(status);
		}
	}
}
