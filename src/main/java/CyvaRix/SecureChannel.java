/*
 * Wraps a SecureStore: the constructor builds the store with this channel as its listener and
 * applies default settings while the store's initialized flag is raised, then lowers it.
 * Certificate and configuration calls turn ServiceException into UncheckedServiceException. Each
 * store event goes to an optional SecureListener and is dropped when none was given.
 */
package CyvaRix;

/** Simple wrapper for {@link SecureStore}. */
public class SecureChannel implements SecureInterface {

	private SecureStore store = null;
	private SecureListener listener = null;

	public SecureChannel() {
		this(null);
	}

	public SecureChannel(SecureListener listener) {
		this(listener, null);
	}

	public SecureChannel(SecureListener listener, Object owner) {
		this.listener = listener;
		try {
			// With no owner given, the channel itself is the owner.
			store = new SecureStore(this, (owner == null) ? this : owner);
			store.initialized = true;
			store.setEnabled(false);
			store.setOperation(0);
			store.setInputFile("");
			store.setOutputFile("");
			store.setInputMessage("");
			// Defaults set here include 3DES encryption, included certificates, no overwriting and
			// empty file and message settings.
			store.setEncryptionAlgorithm("3DES");
			store.setOutputMessage("");
			store.setInputFormat(0);
			store.setIncludeCertificates(true);
			store.setOverwrite(false);
			store.setRecipient("");
			store.setSigner("");
			store.setOutputFormat(0);
			store.setSignatureFile("");
			store.setCertStore("");
			store.setCertPassword("");
			store.setCertSubject("");
			store.setCertStoreType(0);
			// SHA256 is the default signature algorithm, alongside validation flags 3 and a
			// timeout of 60.
			store.setSignatureAlgorithm("SHA256");
			store.setSignatureType(0);
			store.setValidationFlags(3);
			store.setProxy("");
			store.setTimeout(60);
		} catch (ServiceException ex) {
		}
		store.initialized = false;
	}

	/**
	 * Builds the certificate from encoded text.
	 */
	public void setCertificate(String encoded) {
		try {
			store.setCertificate(new ColumnDefinition(encoded));
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	/**
	 * Builds the certificate by store type, store, password and subject instead of encoded text.
	 */
	public void setCertificate(int storeType, String certStore, String password, String subject) {
		try {
			store.setCertificate(new ColumnDefinition(storeType, certStore, password, subject));
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	/**
	 * Reads a configuration property, rethrowing ServiceException as unchecked.
	 */
	public String config(String configText) {
		try {
			return store.getConfigProperty(configText);
		} catch (ServiceException ex) {
			throw new UncheckedServiceException(ex);
		}
	}

	/**
	 * Every event method below forwards its arguments unchanged and does nothing without a
	 * listener.
	 */
	@Override
	public void onMessage(String messageType, int counter, String pointer) {
		if (listener != null) {
			listener.onMessage(messageType, counter, pointer);
		}
	}

	@Override
	public void onCount(int totalLength) {
		if (listener != null) {
			listener.onCount(totalLength);
		}
	}

	@Override
	public void onNotice(int sequence, String configText) {
		if (listener != null) {
			listener.onNotice(sequence, configText);
		}
	}

	@Override
	public void onText(String value) {
		if (listener != null) {
			listener.onText(value);
		}
	}

	@Override
	public void onError(int lineNo, String errText) {
		if (listener != null) {
			listener.onError(lineNo, errText);
		}
	}

	/**
	 * Forwards the data bytes and flag array unchanged to the listener.
	 */
	@Override
	public void onBlob(byte[] data, String label, String subject, String caption, boolean[] messageTypes) {
		if (listener != null) {
			listener.onBlob(data, label, subject, caption, messageTypes);
		}
	}

	@Override
	public void onWarning(String bookId) {
		if (listener != null) {
			listener.onWarning(bookId);
		}
	}

	@Override
	public void onCode(int sequence) {
		if (listener != null) {
			listener.onCode(sequence);
		}
	}

	/**
	 * Forwards the record event with all four arguments unchanged.
	 */
	@Override
	public void onRecord(int i, long j, int j2, byte[] prefix) {
		if (listener != null) {
			listener.onRecord(i, j, j2, prefix);
		}
	}
}
