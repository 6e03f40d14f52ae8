package CyvaRix;

public class ProtocolAdapter implements ProtocolEvents
{
  private ProtocolEngine engine = null;
  private ProtocolListener listener = null;
  
  public ProtocolAdapter()
  {
    this(null);
  }
  
  public ProtocolAdapter(ProtocolListener listener) { this(listener, null);
  }
  
  public ProtocolAdapter(ProtocolListener listener, Object instance)
  {
    this.listener = listener;
    
    try {
      // Engine callbacks go to this adapter; a null instance also makes this adapter the engine's
      // owner object.
      engine = new ProtocolEngine(this, instance == null ? this : instance);
      // The defaults are applied under the initializing flag. A ServiceException while applying
      // them is swallowed, so construction does not fail and any remaining defaults are skipped.
      engine.initializing = true;
      engine.setActive(false);
      engine.setInitialData(new byte[0]);
      engine.setTimeout(0);
      engine.setBufferSize(2048);
      engine.setKeepAlive(false);
      engine.setLinger(0);
      engine.setOption(false);
      engine.setReuseAddress(true);
      engine.setBatchSize(0);
      engine.setAutoFlush(false);
      engine.setMode(0);
      engine.setLevel(3);
    }
    catch (ServiceException localServiceException) {}
    
    engine.initializing = false;
  }
  /**
   * Returns a snapshot array of the current keys; it does not track later changes.
   */
  public Object[] getKeys() {
    return engine.getConnections().keySet().toArray();
  }
  
  public boolean hasKey(String key) {
    return engine.getConnections().containsKey(key);
  }
  
  public int getSize(Object key) {
    // An unknown key gives a null connection here, and the call then throws NullPointerException.
    // The same holds for the other per-key getters.
    ClientConnection uc = (ClientConnection)engine.getConnections().get(key);
    return uc.getSize();
  }
  
  public boolean isEnabled(Object key) {
    ClientConnection uc = (ClientConnection)engine.getConnections().get(key);
    return uc.isEnabled();
  }
  
  public boolean hasDefault(Object key) {
    ClientConnection uc = (ClientConnection)engine.getConnections().get(key);
    return uc.hasDefault();
  }
  
  public String getName(Object key) {
    ClientConnection uc = (ClientConnection)engine.getConnections().get(key);
    return uc.getName();
  }
  
  public int getType(Object key) {
    ClientConnection uc = (ClientConnection)engine.getConnections().get(key);
    return uc.getType();
  }
  
  public int getCount() {
    return engine.getCount();
  }
  
  public void setOption(boolean udt) {
    // Each engine call below rethrows ServiceException wrapped in UncheckedServiceException, so
    // callers need no throws clause.
    try {
      engine.setOption(udt);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void setBatchSize(int size) {
    try {
      engine.setBatchSize(size);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void setAutoFlush(boolean flush) {
    try {
      engine.setAutoFlush(flush);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void setCertificate(int storeType, String store, String password, String subject) {
    try {
      ColumnDefinition entry = new ColumnDefinition(storeType, store, password, subject);
      engine.setCertificate(entry);
    }
    catch (ServiceException e) {
      throw new UncheckedServiceException(e);
    }
  }
  
  public String config(String key) {
    try {
      return engine.config(key);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void setLabel(String label) {
    try {
      engine.setLabel(label);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void reset() {
    try {
      engine.reset();
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void writeBytes(String key, byte[] data, int start, int bytes)
  {
    try {
      engine.writeBytes(key, data, start, bytes);
    }
    catch (ServiceException e) {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void start()
  {
    try {
      engine.start();
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void finish()
  {
    try {
      engine.finish();
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  @Override
  public void onConnected(String key, int length, String name)
  {
    // With no listener every event is dropped, and boolean[] reply arrays keep whatever the engine
    // put in them.
    if (listener != null) {
      listener.onConnected(key, length, name);
    }
  }
  
  @Override
  public void onConnectionRequest(String key, int size, boolean[] value) {
    if (listener != null) {
      listener.onConnectionRequest(key, size, value);
    }
  }
  
  @Override
  public void onDataIn(String key, byte[] data, boolean trim) {
    if (listener != null) {
      listener.onDataIn(key, data, trim);
    }
  }
  
  @Override
  public void onDisconnected(String key, int size, String value) {
    if (listener != null) {
      listener.onDisconnected(key, size, value);
    }
  }
  
  @Override
  public void onError(String key, int size, String value) {
    if (listener != null) {
      listener.onError(key, size, value);
    }
  }
  
  @Override
  public void onReadyToSend(String key) {
    if (listener != null) {
      listener.onReadyToSend(key);
    }
  }
  
  @Override
  public void onServerAuthentication(String key, byte[] count, String numUnit, String denUnit, String packing, boolean[] value) {
    if (listener != null) {
      listener.onServerAuthentication(key, count, numUnit, denUnit, packing, value);
    }
  }
  
  @Override
  public void onListReceived(String key, String value, String text, int[] array, String[] text1, String[] value2, String[] text2) {
    if (listener != null) {
      listener.onListReceived(key, value, text, array, text1, value2, text2);
    }
  }
  
  @Override
  public void onStatusMessage(String key, String name) {
    if (listener != null)
      listener.onStatusMessage(key, name);
  }
}
