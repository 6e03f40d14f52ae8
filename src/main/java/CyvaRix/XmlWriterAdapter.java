package CyvaRix;

/**
 * Wraps an XML writer and forwards its events to an optional listener.
 * 
 */
public class XmlWriterAdapter implements XmlEventHandler {

  /** The underlying xml writer. */
  private XmlWriter writer = null;

  /** The listener. */
  private XmlEventListener listener = null;

  /**
   * Creates a new XmlWriterAdapter instance.
   */
  public XmlWriterAdapter() {
    this(null);
  }

  /**
   * Creates a new XmlWriterAdapter instance.
   * 
   * @param listener the listener.
   */
  public XmlWriterAdapter(XmlEventListener listener) {
    this(listener, null);
  }

  /**
   * Creates a new XmlWriterAdapter instance.
   * 
   * @param listener the listener.
   * @param writer the writer.
   */
  public XmlWriterAdapter(XmlEventListener listener, Object writer) {
    // With no listener the field stays null, and every event method then drops its event.
    if (listener != null) {
      this.listener = listener;
    }

    try {
      // The writer reports its events to this adapter. When no target object is given, the adapter
      // itself is passed as the second argument too.
      this.writer = new XmlWriter(this, writer == null ? this : writer);

      // initializing is set while the defaults below are applied.
      this.writer.initializing = true;

      /* Initialize the default XML writer properties */
      this.writer.setValidate(false);
      this.writer.setVersion("1.0");
      this.writer.setEncoding("");
      this.writer.setOutputFile("");
      this.writer.setOverwrite(true);
      this.writer.setDocType("");
      this.writer.setRootPrefix("");
      this.writer.setOutputData(new byte[0]);
      this.writer.setLineBreak("");
      this.writer.setIndent(0);
      this.writer.setLogLevel(3);
      this.writer.setTimeout(60);
      this.writer.setPrefix("");
    } catch (ServiceException e) {
    }

    // This line is outside the try, so initializing is cleared whether or not a setter threw.
    this.writer.initializing = false;
  }

  /**
   * Sets the certificate from its encoding (DER, PEM or base64 text) or a file holding one.
   * 
   * @param encoded the certificate text, or the path of its file.
   */
  public void setCertificate(String encoded) {
    try {
      // ServiceException is rethrown unchecked, so callers need no throws clause.
      writer.setCertificate(new ColumnDefinition(encoded));
    } catch (ServiceException e) {
      throw new UncheckedServiceException(e);
    }
  }

  /**
   * Sets the certificate from a store.
   * 
   * @param storeType the store type (2 PFX file, 3 PFX blob, 4 JKS file, 5 JKS blob).
   * @param store the store's file, or its base64 blob.
   * @param password the store's password.
   * @param subject the certificate's subject, or "*" for the first.
   */
  public void setCertificate(int storeType, String store, String password, String subject) {
    try {
      writer.setCertificate(new ColumnDefinition(storeType, store, password, subject));
    } catch (ServiceException e) {
      throw new UncheckedServiceException(e);
    }
  }

  /**
   * Reads ("Name") or changes ("Name=value") a setting of this writer.
   * 
   * @param configurationString "Name" or "Name=value".
   * @return the setting's value, or "" after a change.
   */
  public String config(String configurationString) {
    try {
      // Reading returns the current value; a change returns "".
      return writer.config(configurationString);
    } catch (ServiceException se) {
      throw new UncheckedServiceException(se);
    }
  }

  /* ---------------------------------------------------------------- */
  /* Event handler methods, forwarded to the listener */
  /* ---------------------------------------------------------------- */

  /**
   * When a start tag is encountered, this method is called.
   * 
   * @param prefix the prefix
   * @param localName the local name
   * @param type the type
   */
  @Override
  public void onStart(String prefix, int type, String localName) {
    // Each event is forwarded unchanged only while a listener is set.
    if (listener != null) {
      listener.onStart(prefix, type, localName);
    }
  }

  /**
   * When an attribute is encountered, this method is called.
   * 
   * @param prefix the prefix
   * @param localName the local name
   * @param hasVal whether or not this attribute has a value.
   * @param type the type
   * @param value the value
   */
  @Override
  public void onAttribute(String prefix, String localName, boolean hasVal, long type, String value) {
    if (listener != null) {
      listener.onAttribute(prefix, localName, hasVal, type, value);
    }
  }

  /**
   * When an end tag is encountered, this method is called.
   * 
   * @param type the type of the end tag.
   */
  @Override
  public void onEnd(int type) {
    if (listener != null) {
      listener.onEnd(type);
    }
  }

  /**
   * When text is encountered, this method is called.
   * 
   * @param len the length of the text.
   * @param text the text value.
   */
  @Override
  public void onText(int len, String text) {
    if (listener != null) {
      listener.onText(len, text);
    }
  }

  /**
   * When binary text is encountered, this method is called.
   * 
   * @param tag the tag.
   * @param binar the binary value.
   */
  @Override
  public void onBinary(String tag, byte[] binar) {
    if (listener != null) {
      listener.onBinary(tag, binar);
    }
  }

  /**
   * When comment text is encountered, this method is called.
   * 
   * @param len the length of the text.
   * @param text the text value.
   */
  @Override
  public void onComment(int len, String text) {
    if (listener != null) {
      listener.onComment(len, text);
    }
  }

  /**
   * When the document version is encountered, this method is called.
   * 
   * @param prexml the prefix.
   * @param version the version.
   * @param encoding the encoding.
   * @param msg the message.
   * @param boolCall the flags passed along to the listener.
   */
  @Override
  public void onDeclaration(byte[] prexml, String version, String encoding, String msg, boolean[] boolCall) {
    if (listener != null) {
      listener.onDeclaration(prexml, version, encoding, msg, boolCall);
    }
  }

  /**
   * When a cdata node is encountered, this method is called.
   * 
   * @param text the text.
   */
  @Override
  public void onCdata(String text) {
    if (listener != null) {
      listener.onCdata(text);
    }
  }

  /**
   * When a flush is encountered, this method is called.
   * 
   * @param type the flush type.
   */
  @Override
  public void onFlush(int type) {
    if (listener != null) {
      listener.onFlush(type);
    }
  }

  /**
   * When a raw node is encountered, this method is called.
   * 
   * @param j the first value.
   * @param len the length of the data.
   * @param type the type.
   * @param data the data.
   */
  @Override
  public void onRaw(int j, long len, int type, byte[] data) {
    if (listener != null) {
      listener.onRaw(j, len, type, data);
    }
  }
}
