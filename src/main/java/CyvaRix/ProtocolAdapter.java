package CyvaRix;

public class ProtocolAdapter implements ProtocolEvents
{
  private ProtocolEngine stream = null;
  private ProtocolListener adapter = null;
  
  public ProtocolAdapter()
  {
    this(null);
  }
  
  public ProtocolAdapter(ProtocolListener adapter) { this(adapter, null);
  }
  
  public ProtocolAdapter(ProtocolListener adapter, Object instance)
  {
    this.adapter = adapter;
    
    try {
      stream = new ProtocolEngine(this, instance == null ? this : instance);
      stream.initializing = true;
      stream.setActive(false);
      stream.setInitialData(new byte[0]);
      stream.setTimeout(0);
      stream.setBufferSize(2048);
      stream.setKeepAlive(false);
      stream.setLinger(0);
      stream.setOption(false);
      stream.setReuseAddress(true);
      stream.setBatchSize(0);
      stream.setAutoFlush(false);
      stream.setMode(0);
      stream.setLevel(3);
    }
    catch (ServiceException localServiceException) {}
    
    stream.initializing = false;
  }
  public Object[] getKeys() {
    return stream.getConnections().keySet().toArray();
  }
  
  public boolean hasKey(String key) {
    return stream.getConnections().containsKey(key);
  }
  
  public int getSize(Object key) {
    ClientConnection uc = (ClientConnection)stream.getConnections().get(key);
    return uc.getSize();
  }
  
  public boolean isEnabled(Object key) {
    ClientConnection uc = (ClientConnection)stream.getConnections().get(key);
    return uc.isEnabled();
  }
  
  public boolean hasDefault(Object key) {
    ClientConnection uc = (ClientConnection)stream.getConnections().get(key);
    return uc.hasDefault();
  }
  
  public String getName(Object key) {
    ClientConnection uc = (ClientConnection)stream.getConnections().get(key);
    return uc.getName();
  }
  
  public int getType(Object key) {
    ClientConnection uc = (ClientConnection)stream.getConnections().get(key);
    return uc.getType();
  }
  
  public int getCount() {
    return stream.getCount();
  }
  
  public void setOption(boolean udt) {
    try {
      stream.setOption(udt);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void setBatchSize(int size) {
    try {
      stream.setBatchSize(size);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void setAutoFlush(boolean flush) {
    try {
      stream.setAutoFlush(flush);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void setCertificate(int storeType, String store, String password, String subject) {
    try {
      ColumnDefinition entry = new ColumnDefinition(storeType, store, password, subject);
      stream.setCertificate(entry);
    }
    catch (ServiceException e) {
      throw new UncheckedServiceException(e);
    }
  }
  
  public String config(String key) {
    try {
      return stream.config(key);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void setLabel(String label) {
    try {
      stream.setLabel(label);
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void reset() {
    try {
      stream.reset();
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void writeBytes(String key, byte[] data, int start, int bytes)
  {
    try {
      stream.writeBytes(key, data, start, bytes);
    }
    catch (ServiceException e) {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void start()
  {
    try {
      stream.start();
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  public void finish()
  {
    try {
      stream.finish();
    }
    catch (ServiceException e)
    {
      throw new UncheckedServiceException(e);
    }
  }
  
  @Override
  public void onConnected(String key, int length, String name)
  {
    if (adapter != null) {
      adapter.onConnected(key, length, name);
    }
  }
  
  @Override
  public void onConnectionRequest(String key, int size, boolean[] value) {
    if (adapter != null) {
      adapter.onConnectionRequest(key, size, value);
    }
  }
  
  @Override
  public void onDataIn(String key, byte[] data, boolean trim) {
    if (adapter != null) {
      adapter.onDataIn(key, data, trim);
    }
  }
  
  @Override
  public void onDisconnected(String key, int size, String value) {
    if (adapter != null) {
      adapter.onDisconnected(key, size, value);
    }
  }
  
  @Override
  public void onError(String key, int size, String value) {
    if (adapter != null) {
      adapter.onError(key, size, value);
    }
  }
  
  @Override
  public void onReadyToSend(String key) {
    if (adapter != null) {
      adapter.onReadyToSend(key);
    }
  }
  
  @Override
  public void onServerAuthentication(String key, byte[] count, String numUnit, String denUnit, String packing, boolean[] value) {
    if (adapter != null) {
      adapter.onServerAuthentication(key, count, numUnit, denUnit, packing, value);
    }
  }
  
  @Override
  public void onListReceived(String key, String value, String text, int[] array, String[] text1, String[] value2, String[] text2) {
    if (adapter != null) {
      adapter.onListReceived(key, value, text, array, text1, value2, text2);
    }
  }
  
  @Override
  public void onStatusMessage(String key, String name) {
    if (adapter != null)
      adapter.onStatusMessage(key, name);
  }
}
