/*
 * Builds an As4ClientWrapper, loads it with default message settings, and serves as the wrapper's
 * event sink, forwarding every callback to an optional As4EventListener. The constructors chain
 * into the three-argument one, which passes this instance as the sink. When no callback object is
 * given, this instance is also the callback object. Certificate setters and config delegate to the
 * wrapper and rethrow its checked ServiceException as UncheckedServiceException.
 */
package CyvaRix;

/**
 * Configures an As4ClientWrapper with default settings and forwards its
 * events to an optional listener.
 */
public class As4MessageClient implements As4EventSink {

  private As4ClientWrapper client = null;
  private As4EventListener listener = null;

  /**
   * Initializes a new instance of the As4MessageClient class.
   */
  public As4MessageClient() {
    // Chains with a null listener, so every event the wrapper raises is dropped.
    this(null);
  }

  /**
   * Initializes a new instance of the As4MessageClient class with a listener.
   */
  public As4MessageClient(As4EventListener listener) {
    // A null callback object makes the wrapper receive this instance in its place.
    this(listener, null);
  }

  /**
   * Initializes a new instance of the As4MessageClient class with listener and callbackObject parameters.
   */
  public As4MessageClient(As4EventListener listener, Object callbackObject) {
    this.listener = listener;
    try {
      // The first argument is the event sink; the second falls back to this instance when
      // callbackObject is null.
      this.client = new As4ClientWrapper(this, callbackObject == null ? this : callbackObject);
      // The initializing flag stays true for the whole run of default setters below and is reset
      // only after the try block.
      this.client.initializing = true;
      this.client.setIncoming(false);
      this.client.setAgreementRef("");
      this.client.setConversationId("");
      this.client.setCompressionType(0);
      this.client.setEncryptionCertificate("");
      this.client.setEncryptionAlgorithm("AES128GCM");
      this.client.setFromParty("");
      this.client.setFromRole("");
      this.client.setMessageId("");
      this.client.setMessageType(0);
      this.client.setProfile(0);
      this.client.setRefToMessageId("");
      // Service and Action default to the ebXML messaging AS4 service and action URIs, while every
      // party, role and identifier field starts empty.
      this.client.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
      this.client.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
      this.client.setServiceType("");
      this.client.setDigestAlgorithm("sha-256");
      this.client.setReceiptMode(0);
      this.client.setTimeout(60);
      this.client.setToParty("");
      this.client.setTokenType(0);
      this.client.setToRole("");
      this.client.setSigningCertificate("");
    } catch (ServiceException e) {
    }
    // A ServiceException raised by one of the setters above skips the setters after it and is not
    // rethrown; this reset then still runs.
    this.client.initializing = false;
  }

  /**
   * Sets the client's certificate from its encoding (DER, PEM or base64 text) or a file holding one.
   * @param encoded 
   */
  public void setCertificate(String encoded) {
    try {
      ColumnDefinition msg = new ColumnDefinition(encoded);
      client.setCertificate(msg);
    } catch (ServiceException e) {
      // The checked ServiceException is wrapped unchecked so callers need no throws clause.
      throw new UncheckedServiceException(e);
    }
  }

  /**
   * Sets the client's certificate from a store.
   * @param storeType 
   * @param store 
   * @param password 
   * @param subject 
   */
  public void setCertificate(int storeType, String store, String password, String subject) {
    try {
      // Same unchecked rethrow as the single-argument overload; all four arguments go unchanged
      // into the ColumnDefinition.
      ColumnDefinition certEntry = new ColumnDefinition(storeType, store, password, subject);
      client.setCertificate(certEntry);
    } catch (ServiceException e) {
      throw new UncheckedServiceException(e);
    }
  }

  /**
   * Returns the configuration value for the given key.
   * @param key 
   */
  public String config(String key) {
    try {
      // The key goes straight to the wrapper, and a ServiceException comes back as
      // UncheckedServiceException.
      return client.config(key);
    } catch (ServiceException e) {
      throw new UncheckedServiceException(e);
    }
  }

  /**
   * Each sink method below forwards its arguments unchanged to the listener method of the same
   * name, or does nothing when the listener is null.
   */
  @Override
  public void onError(int messageId, String refToMessageId) {
    if (listener != null) listener.onError(messageId, refToMessageId);
  }

  @Override
  public void onWarning(int messageId, String message) {
    if (listener != null) listener.onWarning(messageId, message);
  }

  @Override
  public void onProgress(int licenseCode) {
    if (listener != null) listener.onProgress(licenseCode);
  }

  @Override
  public void onLog(int messageId, String compressionSchema) {
    if (listener != null) listener.onLog(messageId, compressionSchema);
  }

  @Override
  public void onHeader(String signType, String certSubject) {
    if (listener != null) listener.onHeader(signType, certSubject);
  }

  @Override
  public void onProperty(String certSubject, String signType) {
    if (listener != null) listener.onProperty(certSubject, signType);
  }

  @Override
  public void onMessageInfo(String shareableHeader, String messageId, String contentType, String payloadSchema) {
    if (listener != null) listener.onMessageInfo(shareableHeader, messageId, contentType, payloadSchema);
  }

  @Override
  public void onMessage(String shareableHeader, String messageId, String mpcId, String contentType, String payloadSchema, boolean isSenderDrvCompressed) {
    if (listener != null) listener.onMessage(shareableHeader, messageId, mpcId, contentType, payloadSchema, isSenderDrvCompressed);
  }

  @Override
  public void onPart(String partId, String contentType, String name, byte[] data) {
    if (listener != null) listener.onPart(partId, contentType, name, data);
  }

  @Override
  public void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    // The accept array is passed as the same reference, so any element the listener sets is
    // visible to the caller.
    if (listener != null) listener.onCertificate(certificate, subject, issuer, status, accept);
  }

  @Override
  public void onStatus(String incomplete) {
    if (listener != null) listener.onStatus(incomplete);
  }

  @Override
  public void onCount(int messageLength) {
    if (listener != null) listener.onCount(messageLength);
  }

  @Override
  public void onSelect(String payloadIdMp, String[] payloadId, String length, boolean[] data) {
    // As with onCertificate, payloadId and data are the caller's own arrays, so the listener's
    // writes reach the caller.
    if (listener != null) listener.onSelect(payloadIdMp, payloadId, length, data);
  }

  @Override
  public void onTransfer(int processTimeout, long clientLicense, int clientStat, byte[] errorMessage) {
    if (listener != null) listener.onTransfer(processTimeout, clientLicense, clientStat, errorMessage);
  }

}
