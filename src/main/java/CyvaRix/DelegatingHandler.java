package CyvaRix;

/**
 * Passes every HandlerEvents callback on to an optional listener, and exposes certificate and
 * config access through its own ConfigEntryWriter.
 */
public class DelegatingHandler
    implements HandlerEvents {
  private ConfigEntryWriter writer = null;
  private HandlerListener listener = null;

  /* Initializes internal structures.
   */
  public DelegatingHandler() {
    // With no listener, every event is dropped.
    this(null);
  }

  /* Set event listener.
   */
  public DelegatingHandler(HandlerListener listener) {
    this(listener, null);
  }

  public DelegatingHandler(HandlerListener listener, Object parent) {
    this.listener = listener;

    try {
      // When no parent is given, the handler itself is passed as the parent.
      writer = new ConfigEntryWriter(this, parent == null ? this : parent);

      // The setup calls below run while initialized is true; it is reset to false once setup ends.
      writer.initialized = true;
      writer.setEnabled(false);
      writer.setLevel(0);
      writer.setName("");
      writer.setNumber(0);
      writer.setTimeout(60);
    }catch(ServiceException ex){}
    // Runs whether setup finished or stopped at an exception.
    writer.initialized = false;
  }

  /**
   * The checked ServiceException is rethrown unchecked, so these methods declare no throws clause.
   */
  public void setCertificate(String encoded) {
    try {
      writer.setCertificate(new ColumnDefinition(encoded));
    }catch(ServiceException ex) {
      throw new UncheckedServiceException(ex);
    }
  }

  public void setCertificate(int storeType, String store, String password, String subject) {
    try {
      writer.setCertificate(new ColumnDefinition(storeType, store, password, subject));
    }catch(ServiceException ex) {
      throw new UncheckedServiceException(ex);
    }
  }

  /**
   * Failures surface as UncheckedServiceException, never as a checked exception.
   */
  public String config(String name) {
    try {
      return writer.getConfigProperty(name);
    }catch(ServiceException ex) {
      throw new UncheckedServiceException(ex);
    }
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onError(int error_code, String error_message) {
    // Events are not queued; any event that arrives while no listener is set is lost.
    if(listener != null)
      listener.onError(error_code, error_message);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onStatus(String key, int status_code, String status_message) {
    if(listener != null)
      listener.onStatus(key, status_code, status_message);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onMessage(int message_context, String status_message) {
    if(listener != null)
      listener.onMessage(message_context, status_message);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onText(int text_key, String text_id) {
    if(listener != null)
      listener.onText(text_key, text_id);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onObject(int type_code, String name, String value) {
    if(listener != null)
      listener.onObject(type_code, name, value);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onKey(int key_code, int x_location, int y_location, int flags1) {
    if(listener != null)
      listener.onKey(key_code, x_location, y_location, flags1);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onImage(int image_type, String image_name, int width, byte[] image_data, boolean flag1, boolean flag2) {
    if(listener != null)
      listener.onImage(image_type, image_name, width, image_data, flag1, flag2);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onImageUpdate(int image_type, String name, int width, byte[] image_data, boolean flag1, boolean flag2) {
    if(listener != null)
      listener.onImageUpdate(image_type, name, width, image_data, flag1, flag2);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onStopBuffering() {
    if(listener != null)
      listener.onStopBuffering();
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onScriptError(byte[] script, String script_object, String message, String module, boolean[] item) {
    if(listener != null)
      listener.onScriptError(script, script_object, message, module, item);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onInfo(String message) {
    if(listener != null)
      listener.onInfo(message);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onDataRow(String data, int type_code, int module) {
    if(listener != null)
      listener.onDataRow(data, type_code, module);
  }

  /**
   * Forwards to the event listener, if available.
   */
  @Override
  public void onData(String data, int type_code) {
    if(listener != null)
      listener.onData(data, type_code);
  }

}
