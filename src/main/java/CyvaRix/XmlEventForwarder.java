package CyvaRix;

/**
 * XML parser that forwards events to a contained listener.
 */
public class XmlEventForwarder implements ParserListener {
	private ParserCore parser = null;
	private ListenerSink sink = null;


	public XmlEventForwarder() {
		// With no listener, every event is silently dropped.
		this(null);
	}


	/**
	 * Create a new Xml parser with the specified listener.
	 * @param listener - The listener.
	 */
	public XmlEventForwarder(ListenerSink listener) {
		this(listener, null);
	}


	/**
	 * Create a new Xml parser with the specified listener.
	 * @param listener - The listener.
	 * @param owner - The owning object.
	 */
	public XmlEventForwarder(ListenerSink listener, Object owner) {
		super();

		sink = listener;
		try {
			// The owner defaults to this forwarder when none is given.
			parser = new ParserCore(this, owner == null ? this : owner);
			// initializing is true only while these defaults are applied.
			parser.initializing = true;
			parser.setNamespaceAware(false);
			parser.setEncoding("");
			parser.setBufferSize(0);
			parser.setBaseUri("");
			parser.setValidating(false);
			parser.setFlags(0);
			// The timeout is 60; validation and namespace awareness are off.
			parser.setTimeout(60);
		} catch (ServiceException noop) {}
		// This is cleared after the try, so it is reset even when a setter threw a
		// ServiceException.
		parser.initializing = false;
	}


	/**
	 * Sets the certificate from its encoding (DER, PEM or base64 text) or a file holding one.
	 * @param encoded - The certificate text, or the path of its file.
	 */
	public void setCertificate(String encoded) {
		// The ServiceException is rethrown unchecked, because this method declares no checked
		// exceptions.
		try {
			parser.setCertificate(new ColumnDefinition(encoded));
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}


	/**
	 * Sets the certificate from a store.
	 * @param storeType - The store type (2 PFX file, 3 PFX blob, 4 JKS file, 5 JKS blob).
	 * @param store - The store's file, or its base64 blob.
	 * @param password - The store's password.
	 * @param subject - The certificate's subject, or "*" for the first.
	 */
	public void setCertificate(int storeType, String store, String password, String subject) {
		try{
			// The store parameters are passed as given; see the type codes above.
			parser.setCertificate(new ColumnDefinition(storeType, store, password, subject));
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}


	/**
	 * Reads ("Name") or changes ("Name=value") a setting.
	 *
	 * @param configurationString "Name" or "Name=value".
	 * @return The setting's value, or "" after a change.
	 */
	public String config(String configurationString) {
		try {
			// Failures surface as UncheckedServiceException, the same as the certificate setters.
			return parser.config(configurationString);
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}


	/**
	 * Send progress notifications.
	 * @param percentComplete - The percent complete of the stream.
	 */
	@Override
	public void onProgress(int percentComplete) {
		// Every callback forwards only when a sink is set; otherwise the event is dropped without
		// error.
		if (sink != null) {
			sink.onProgress(percentComplete);
		}
	}


	/**
	 * Report a message code using the specified values.
	 * @param messageCode - The message code to report.
	 * @param values - The replacement values.
	 */
	@Override
	public void report(int messageCode, String values) {
		if (sink != null) {
			sink.report(messageCode, values);
		}
	}


	/**
	 * Report an error code using the specified values.
	 * @param errorCode - The error code to report.
	 * @param intValue - The integer to report, if any.
	 * @param boolArray - The boolean array to report.
	 */
	@Override
	public void report(int errorCode, int intValue, boolean[] boolArray) {
		if (sink != null) {
			sink.report(errorCode, intValue, boolArray);
		}
	}


	/**
	 * Report an error or non-critical error message using the specified values.
	 * @param nsUri - The namespace URI, if any.
	 * @param prefix - The namepsace prefix, if any.
	 */
	@Override
	public void report(String nsUri, String prefix) {
		if (sink != null) {
			sink.report(nsUri, prefix);
		}
	}


	/**
	 * Report an error or non-critical error message using the specified values.
	 * @param errorCode - The error code to report.
	 * @param errorMessage - The error message text.
	 * @param location - The source line and position information, if any.
	 */
	@Override
	public void report(int errorCode, String errorMessage, String location) {
		if (sink != null) {
			sink.report(errorCode, errorMessage, location);
		}
	}


	/**
	 * Report an error or non-critical error message using the specified values.
	 * @param errorCode - The error message type.
	 * @param start - The starting byte of the error if any.
	 * @param end - The ending byte of the error if any.
	 * @param sub - The sub-code if any.
	 */
	@Override
	public void report(int errorCode, long start, long end, int sub) {
		if (sink != null) {
			sink.report(errorCode, start, end, sub);
		}
	}


	/**
	 * Post an event along with a byte stream.
	 *
	 * @param sourceType - The source type id.
	 * @param sourceId - The content id if any.
	 * @param publicId - The public id, if any.
	 * @param systemId - The system id if any.
	 * @param embedded - The embedded messages, if any.
	 */
	@Override
	public void report(byte[] sourceType, String sourceId, String publicId, String systemId, boolean[] embedded) {
		if (sink != null) {
			sink.report(sourceType, sourceId, publicId, systemId, embedded);
		}
	}


	/**
	 * Forward a text message to the listener.
	 * @param message - The message text.
	 */
	@Override
	public void onMessage(String message) {
		if (sink != null) {
			sink.onMessage(message);
		}
	}


	/**
	 * Receive notification when the nesting level changes.
	 * @param nestingLevel - The new nesting level.
	 */
	@Override
	public void onLevel(int nestingLevel) {
		if (sink != null) {
			sink.onLevel(nestingLevel);
		}
	}


	/** @see ParserListener#report(int, long, int, byte[]) */
	@Override
	public void report(int errorCode, long offset, int length, byte[] data) {
		// The offset, length and data are passed through unchanged.
		if (sink != null) {
			sink.report(errorCode, offset, length, data);
		}
	}
}
