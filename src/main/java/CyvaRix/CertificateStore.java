package CyvaRix;

/**
	Reads certificates from a certificate store.
*/
public class CertificateStore implements CertificateStoreEvents {
	/**
	 * Created once in the constructor. Every public member goes through this engine.
	 */
	private CertificateStoreEngine engine = null;
	private CertificateStoreListener listener = null;
	/**
	 *  Default constructor
	 */
	public CertificateStore() {
		// Chains to the full constructor with no listener and no holder.
		this(null);
	}
	/**
	 *  Constructor initializes listener
	    @param listener the listener to use
	 */
	public CertificateStore(CertificateStoreListener listener) {
		this(listener, null);
	}
	/**
	 *  Constructor initializes object and listener
	    @param listener the listener to use
	    @param holder the holder
	 */
	public CertificateStore(CertificateStoreListener listener, Object holder) {
		this.listener = listener;
		try {
			// If no holder is given, the engine gets this object as its holder.
			this.engine = new CertificateStoreEngine(this, holder != null ? holder : this);
			// The defaults below are applied while configuring is true. It is cleared after the
			// block whether or not a setter threw.
			this.engine.configuring = true;
			this.engine.setActive(false);
			byte[] storeName = "MY".getBytes();
			// setKeyData writes through the same setStore, so loading key data replaces this
			// default store name.
			this.engine.setStore(storeName);
			String storePath = "";
			this.engine.setStorePath(storePath);
			this.engine.setOptions(0);
			String storeType = "PFX";
			this.engine.setStoreType(storeType);
			boolean autoOpen = true;
			this.engine.setAutoOpen(autoOpen);
		} catch (ServiceException e) {
		}

		this.engine.configuring = false;
	}
	/**
	 *  Sets the listener
	    @param listener the listener to set
	 */
	public void setListener(CertificateStoreListener listener) {
		this.listener = listener;
	}
	/**
	 *  Sets the certificate
	 */
	public void setCertificate(byte[] certificate) {
		try {
			// The array is cloned so later changes to the caller's copy do not reach the engine. A
			// null array is passed on as null.
			this.engine.setCertificate(new ColumnDefinition(certificate != null ? certificate.clone() : null));
		} catch (ServiceException e) {
			// ServiceException is wrapped unchecked so the public methods declare no checked
			// exceptions.
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Gets the alias
	 */
	public String getAlias() {
		// Each getter reads the engine's current certificate on every call, so values follow the
		// latest setCertificate or readNext.
		return this.engine.getCertificate().getAlias();
	}
	/**
	 *  Gets the subject name
	 */
	public String getSubjectName() {
		return this.engine.getCertificate().getSubjectName();
	}
	/**
	 *  Gets the issuer name
	 */
	public String getIssuerName() {
		return this.engine.getCertificate().getIssuerName();
	}
	/**
	 *  Gets the serial number
	 */
	public String getSerialNumber() {
		return this.engine.getCertificate().getSerialNumber();
	}
	/**
	 *  Gets the validity start
	 */
	public String getValidFrom() {
		return this.engine.getCertificate().getValidFrom();
	}
	/**
	 *  Gets the validity end
	 */
	public String getValidTo() {
		return this.engine.getCertificate().getValidTo();
	}
	/**
	 *  Sets the key data
	 */
	public void setKeyData(byte[] data) {
		try {
			this.engine.setStore(data != null ? data.clone() : null);
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Sets the password
	 */
	public void setPassword(String password) {
		try {
			// The password is encoded with the engine's encoding, not the platform default.
			this.engine.setStorePassword(Strings.toBytes(password, this.engine.getEncoding()));
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Sets the options
	 */
	public void setOptions(int options) {
		try {
			this.engine.setOptions(options);
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Reads ("Name") or changes ("Name=value") a setting
	 */
	public String config(String query) {
		try {
			return this.engine.config(query);
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Gets the next certificate
	 */
	public String readNext() {
		try {
			return this.engine.next();
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	/**
	 *  Resets the enumeration used by readNext
	*/
	public void reset() {
		try {
			this.engine.reset();
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}

	@Override
	public void onCertificateInfo(byte[] certificate, String subject, String issuer, String description, int code, int subCode) {
		// Events are forwarded only while a listener is set. Otherwise they are dropped, and
		// setListener may swap it at any time.
		if (this.listener != null) {
			this.listener.onCertificateInfo(certificate, subject, issuer, description, code, subCode);
		}

	}

	@Override
	public void onCertificateListed(byte[] certificate, String subject, String issuer, String description, boolean flag) {
		if (this.listener != null) {
			this.listener.onCertificateListed(certificate, subject, issuer, description, flag);
		}

	}

	@Override
	public void onError(int code, String description, String detail) {
		if (this.listener != null) {
			this.listener.onError(code, description, detail);
		}

	}
}
