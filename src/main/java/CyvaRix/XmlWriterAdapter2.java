package CyvaRix;

/**
 * Adapter that drives a document writer and forwards its callbacks
 * to an optional listener.
 */

public class XmlWriterAdapter2 implements WriterCallback {
	/**
	 * A reference to the wrapped writer instance.
	 */
	private DocumentWriter writer = null;

	/**
	 * A reference to an optional listener (callback holder).
	 */
	private WriterListener listener = null;

	/**
	 * Builds a new writer adapter without a listener.
	 */
	public XmlWriterAdapter2() {
		// Every constructor goes through the three-argument one.
		this(null);
	}

	/**
	 * Builds a new writer adapter. If a non-null listener is passed in,
	 * the writer callbacks are forwarded to it.
	 */
	public XmlWriterAdapter2(WriterListener listener) {
		this(listener, null);
	}

	/**
	 * Builds a new writer adapter to the specified arguments.
	 */
	public XmlWriterAdapter2(WriterListener listener, Object multicaster) {
		this.listener = listener;

		try {
			// The adapter is always the writer's callback. It is also the multicaster when none is
			// given.
			writer = new DocumentWriter(this, multicaster == null ? this : multicaster);

			writer.configuring = true;
			writer.setAutoFlush(false);
			writer.setIndent(0);
			writer.setEncoding("");
			writer.setLineSeparator("");
			writer.setMaxDepth(0);
			writer.setOptions(0);
			writer.setPrefix("");
			writer.setValidating(false);
			writer.setNamespace("");
			writer.setLanguage("us");
			writer.setCodePage(0);
			writer.setTimeout(60);
		} catch (ServiceException vex) {
			// configuration errors are ignored
		}

		writer.configuring = false;
	}

	/**
	 * Sets the certificate from its encoding (DER, PEM or base64 text) or a file holding one.
	 */
	public void setCertificate(String encoded) {
		// The checked ServiceException is wrapped, so callers of these setters need not declare
		// it.
		try {
			writer
					.setCertificate(new ColumnDefinition(encoded));
		} catch (ServiceException vex) {
			throw new UncheckedServiceException(vex);
		}
	}

	/**
	 * Sets the certificate from a store (type, store, password, subject).
	 */
	public void setCertificate(int storeType, String store, String password,
			String subject) {
		try {
			writer
					.setCertificate(new ColumnDefinition(storeType, store, password,
							subject));
		} catch (ServiceException vex) {
			throw new UncheckedServiceException(vex);
		}
	}

	public String config(String name) {
		try {
			return writer.config(name);
		} catch (ServiceException vex) {
			// Same wrapping as the certificate setters.
			throw new UncheckedServiceException(vex);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onRowCount(int rows) {
		// Without a listener, this and every other callback is dropped without notice.
		if (listener != null) {
			listener.onRowCount(rows);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onField(int count, String value) {
		if (listener != null) {
			listener.onField(count, value);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onBlock(int count, int length, boolean[] flags) {
		if (listener != null) {
			listener.onBlock(count, length, flags);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onAttribute(String name, String value) {
		if (listener != null) {
			listener.onAttribute(name, value);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onNamed(int argc, String header, String palette) {
		if (listener != null) {
			listener.onNamed(argc, header, palette);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onRecord(int len, String data, String type, long position,
			String endPage, String extent, String metaCharset) {
		if (listener != null) {
			listener.onRecord(len, data, type, position, endPage, extent,
					metaCharset);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onRange(int begin, long end, long domainStart, int view) {
		if (listener != null) {
			listener.onRange(begin, end, domainStart, view);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onBinary(byte[] b, String bookmark, String encode,
			String target, boolean[] newContext) {
		if (listener != null) {
			listener.onBinary(b, bookmark, encode, target,
					newContext);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onText(String b) {
		if (listener != null) {
			listener.onText(b);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onFlag(int flags) {
		if (listener != null) {
			listener.onFlag(flags);
		}
	}

	/**
	 * Forwards to the listener, if any.
	 */
	@Override
	public void onData(int code, long begin, int domainStart, byte[] result) {
		if (listener != null) {
			listener.onData(code, begin, domainStart, result);
		}
	}
}
