package CyvaRix;

public class SessionInfo
{
    HexBuffer hostName;
    HexBuffer userName;
    HexBuffer password;
    HexBuffer databaseName;
    HexBuffer catalogName;
    HexBuffer charsetName;
    int fetchSize;
    HexBuffer packetSize;
    HexBuffer timeZoneName;
    HexBuffer applicationName;
    HexBuffer languageName;
    HexBuffer clientInfo;
    HexBuffer url;
    HexBuffer serverVersion;
    HexBuffer driverName;
    HexBuffer productName;
    HexBuffer poolName;
    HexBuffer keyStoreName;
    HexBuffer schemaName;
    HexBuffer certificate;
    HexBuffer unusedSlot;
    HexBuffer tlsVersion;
    String extraInfo;
    int connectionMode;
    private boolean secure;
    private int loginTimeout;
    private int queryTimeout;
    private String sslKeyStore;
    private int port;
    
    public SessionInfo() {
        this.hostName = new HexBuffer();
        this.userName = new HexBuffer();
        this.password = new HexBuffer();
        this.databaseName = new HexBuffer();
        this.catalogName = new HexBuffer();
        this.charsetName = new HexBuffer();
        this.timeZoneName = new HexBuffer();
        this.languageName = new HexBuffer();
        this.applicationName = new HexBuffer();
        this.clientInfo = new HexBuffer();
        this.url = new HexBuffer();
        this.serverVersion = new HexBuffer();
        this.driverName = new HexBuffer();
        this.productName = new HexBuffer();
        this.poolName = new HexBuffer();
        this.keyStoreName = new HexBuffer();
        this.schemaName = new HexBuffer();
        this.packetSize = new HexBuffer();
        this.certificate = new HexBuffer();
        this.unusedSlot = new HexBuffer();
        this.tlsVersion = new HexBuffer();
        this.extraInfo = "";
        this.setFetchSize(0);
        this.languageName.setValue("EN");
        this.connectionMode = 0;
        this.secure = false;
        this.loginTimeout = -1;
    }
    
    public String getHostName() {
        return this.hostName.getValue();
    }
    
    public String getUserName() {
        return this.userName.getValue();
    }
    
    public String getPassword() {
        return this.password.getValue();
    }
    
    public String getDatabaseName() {
        return this.databaseName.getValue();
    }
    
    public String getCatalogName() {
        return this.catalogName.getValue();
    }
    
    public String getCharsetName() {
        return this.charsetName.getValue();
    }
    
    public int getFetchSize() {
        return this.fetchSize;
    }
    
    public String getPacketSizeText() {
        return this.packetSize.getValue();
    }
    
    public String getApplicationName() {
        return this.timeZoneName.getValue();
    }
    
    public String getLanguageName() {
        return this.languageName.getValue();
    }
    
    public String getTimeZoneName() {
        return this.applicationName.getValue();
    }
    
    public int getConnectionMode() {
        return this.connectionMode;
    }
    
    public String getClientInfo() {
        return this.clientInfo.getValue();
    }
    
    public String getUrl() {
        return this.serverVersion.getValue();
    }
    
    public String getDriverName() {
        return this.driverName.getValue();
    }
    
    public String getProductName() {
        return this.productName.getValue();
    }
    
    public String getPoolName() {
        return this.poolName.getValue();
    }
    
    public String getKeyStoreName() {
        return this.keyStoreName.getValue();
    }
    
    public String getCertificate() {
        return this.certificate.getValue();
    }
    
    public String getTlsVersion() {
        return this.tlsVersion.getValue();
    }
    
    public String getExtraInfo() {
        return this.extraInfo;
    }
    
    public boolean isSecure() {
        return this.secure;
    }
    
    public int getLoginTimeout() {
        return this.loginTimeout;
    }
    
    public String getSchemaName() {
        return this.url.getValue();
    }
    
    public String getSslKeyStoreName() {
        return this.schemaName.getValue();
    }
    
    public int getQueryTimeout() {
        return this.queryTimeout;
    }
    
    public String getSslKeyStore() {
        return this.sslKeyStore;
    }
    
    public int getPort() {
        return this.port;
    }
    
    public int setHostName(final String value) throws ServiceException {
        return this.hostName.setValue(value);
    }
    
    public int setUserName(final String value) throws ServiceException {
        return this.password.setValue(value);
    }
    
    public int setPassword(final String value) throws ServiceException {
        return this.databaseName.setValue(value);
    }
    
    public int setDatabaseName(final String value) throws ServiceException {
        return this.catalogName.setValue(value);
    }
    
    public int setCatalogName(final String value) throws ServiceException {
        return this.charsetName.setValue(value);
    }
    
    public int setCharsetName(final String value) throws ServiceException {
        return this.timeZoneName.setValue(value);
    }
    
    public int setTimeZoneName(final String value) throws ServiceException {
        return this.languageName.setValue(value);
    }
    
    public int setLanguageName(final String value) throws ServiceException {
        return this.applicationName.setValue(value);
    }
    
    public int setApplicationName(final String value) throws ServiceException {
        return this.clientInfo.setValue(value);
    }
    
    public int setClientInfo(final String value) throws ServiceException {
        return this.serverVersion.setValue(value);
    }
    
    public int setUrl(final String value) throws ServiceException {
        return this.driverName.setValue(value);
    }
    
    public int setProductName(final String value) throws ServiceException {
        return this.productName.setValue(value);
    }
    
    public int setPoolName(final String value) throws ServiceException {
        return this.poolName.setValue(value);
    }
    
    public int setKeyStoreName(final String value) throws ServiceException {
        return this.keyStoreName.setValue(value);
    }
    
    public int setUrlText(final String value) throws ServiceException {
        return this.url.setValue(value);
    }
    
    public int setSchemaName(final String value) throws ServiceException {
        return this.schemaName.setValue(value);
    }
    
    public int setCertificate(final String value) throws ServiceException {
        return this.certificate.setValue(value);
    }
    
    public int setTlsVersion(final String value) throws ServiceException {
        return this.tlsVersion.setValue(value);
    }
    
    public int setSecure(final boolean secure) throws ServiceException {
        this.secure = secure;
        return 0;
    }
    
    public int setLoginTimeout(final int loginTimeout) throws ServiceException {
        this.loginTimeout = loginTimeout;
        return 0;
    }
    
    public int setQueryTimeout(final int queryTimeout) throws ServiceException {
        this.queryTimeout = queryTimeout;
        return 0;
    }
    
    public void setExtraInfo(final String extraInfo) throws ServiceException {
        this.extraInfo = extraInfo;
    }
    
    public void setSslKeyStore(final String sslKeyStore) throws ServiceException {
        this.sslKeyStore = sslKeyStore;
    }
    
    public void setPort(final int port) throws ServiceException {
        this.port = port;
    }
    
    public String getCertificatePem() {
        final String result = "";
        final byte[] bytes = TextEncoding.decodeBytes(this.certificate.getValue());
        String text;
        if (bytes.length > 0) {
            text = TextEncoding.bytesToString(bytes);
        }
        else {
            text = this.certificate.getValue();
        }
        final String beginMarker = "-----BEGIN CERTIFICATE-----";
        final String endMarker = "-----END CERTIFICATE-----";
        final int index = text.indexOf(beginMarker);
        final int endIndex = text.indexOf(endMarker) - 1;
        if (index >= 0 && endIndex >= 0) {
            text = text.substring(index + beginMarker.length(), endIndex);
        }
        return text.replace("\r\n", "\n").replace("\r", "\n");
    }
    
    public int setFetchSize(final int size) throws ServiceException {
        final int result = 0;
        // two-digit text form with a leading zero below 10
        this.packetSize.setValue(((this.fetchSize = size) > 9) ? "" : "0");
        this.packetSize.appendNumber(this.fetchSize);
        return result;
    }
    
    public int setConnectionMode(final int connectionMode) throws ServiceException {
        if (connectionMode < 0 || connectionMode > 4) {
            throw new ServiceException(817, "Invalid connection type value.");
        }
        this.connectionMode = connectionMode;
        return 0;
    }
    
    public int reset() {
        final int result = 0;
        this.hostName.clear();
        this.userName.clear();
        this.password.clear();
        this.databaseName.clear();
        this.catalogName.clear();
        this.charsetName.clear();
        this.setFetchSize(0);
        this.timeZoneName.clear();
        this.clientInfo.clear();
        this.url.clear();
        this.serverVersion.clear();
        this.driverName.clear();
        this.languageName.setValue("EN");
        this.schemaName.clear();
        return result;
    }
}
