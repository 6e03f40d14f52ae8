package CyvaRix;

public class SqlStatementWrapper implements ProtocolListener {
	
	private SqlCommandSession session = null;
	private EventListener eventListener = null;
	
	public SqlStatementWrapper() {
		this(null);
	}
	
	public SqlStatementWrapper(EventListener listener) {
		this(listener, null);
	}
	
	public SqlStatementWrapper(EventListener listener, Object connection) {
		eventListener = listener;
		try {
			session = new SqlCommandSession(this, (connection == null ? (Object) this : connection));
			session.suppressEvents = true;
			session.setAutoConnect(false);
			session.setMode(0);
			session.setLocalHost("");
			session.setLocalPort(0);
			session.setTimeout(60);			
		} catch (ServiceException ex) {
		}
		session.suppressEvents = false;		
	}
	
	public void setCertificate(String encoded) {
		try {
			session.setCertificate(new ColumnDefinition(encoded));
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	
	public void setCertificate(int storeType, String store, String password, String subject) {
		try {
			session.setCertificate(new ColumnDefinition(storeType, store, password, subject));
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}
	}
	
	public String config(String key) {
		try {
			return session.config(key);
		} catch (ServiceException e) {
			throw new UncheckedServiceException(e);
		}		
	}
	
	@Override
	public void onData(int nKey, String strData) {
		if (eventListener != null)
			eventListener.onData(nKey, strData);
	}
	@Override
	public void onPluginData(String strPlugin, int nKey, String strData) {
		if (eventListener != null)
			eventListener.onPluginData(strPlugin, nKey, strData);
	}
	@Override
	public void onError(int nKey, String strData) {
		if (eventListener != null)
			eventListener.onError(nKey, strData);
	}
	@Override
	public void onWarning(int nKey, String strData) {
		if (eventListener != null)
			eventListener.onWarning(nKey, strData);
	}
	@Override
	public void onPluginEvent(String strPlugin, int nKey) {
		if (eventListener != null) 
			eventListener.onPluginEvent(strPlugin, nKey);
	}
	@Override
	public void onNamedText(int nKey, String strName, String strText) {
		if (eventListener != null)
			eventListener.onNamedText(nKey, strName, strText);
	}
	@Override
	public void onLineArray(String strPlugin, int nKey, String strName, int nLineNum, String strLine, int[] nArray) {
		if (eventListener != null)
			eventListener.onLineArray(strPlugin, nKey, strName, nLineNum, strLine, nArray);
	}
	@Override
	public void onLine(String strPlugin, int nKey, String strName, int nLineNum, String strLine) {
		if (eventListener != null)
			eventListener.onLine(strPlugin, nKey, strName, nLineNum, strLine);
	}
	@Override
	public void onLineStatus(String strPlugin, int nKey, String strName, int nLineNum, String strLine, int nPeerCount, int nSockNum) {
		if (eventListener != null)
			eventListener.onLineStatus(strPlugin, nKey, strName, nLineNum, strLine, nPeerCount, nSockNum);
	}
	@Override
	public void onRequest(byte[] bytData, String strRequestKey, String strMethod, String strURL, boolean[] bArray) {
		if (eventListener != null)
			eventListener.onRequest(bytData, strRequestKey, strMethod, strURL, bArray);
	}
	@Override
	public void onPluginMessage(String strPlugin) {
		if (eventListener != null)
			eventListener.onPluginMessage(strPlugin);
	}
}
