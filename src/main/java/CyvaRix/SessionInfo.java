/*
 * Holds the connection settings of a session. Most string settings live in HexBuffer holders that
 * are read through getValue and written through setValue, while a few numbers, flags and plain
 * strings are kept as fields. Setters that wrap a holder return whatever setValue returns and let
 * its ServiceException through. The plain-field setters store the value and return 0 or nothing.
 * The constructor and reset both restore the English language code and system number 0.
 */
package CyvaRix;

public class SessionInfo
{
    /**
     * The constructor creates every HexBuffer field, so a fresh object holds no null holders.
     */
    HexBuffer client;
    HexBuffer userName;
    HexBuffer gatewayHost;
    HexBuffer gatewayService;
    HexBuffer host;
    HexBuffer password;
    /**
     * Kept in step with systemNumberText only by setSystemNumber, because systemNumberText has no
     * setter of its own.
     */
    int systemNumber;
    HexBuffer systemNumberText;
    HexBuffer user;
    HexBuffer rfcUrl;
    HexBuffer language;
    HexBuffer messageServer;
    HexBuffer messageServerService;
    HexBuffer group;
    HexBuffer systemId;
    HexBuffer sncName;
    HexBuffer sncPartnerName;
    HexBuffer sncLibPath;
    HexBuffer ssoTicket;
    HexBuffer certificate;
    HexBuffer unusedSlot;
    HexBuffer jcoType;
    /**
     * Starts as an empty string, not null.
     */
    String serializationFormat;
    int connectionMode;
    /**
     * sncMode starts false and sncQop starts at -1. sncSso, sapEdition and port are never set by
     * the constructor, so they begin at the Java defaults 0, null and 0.
     */
    private boolean sncMode;
    private int sncQop;
    private int sncSso;
    private String sapEdition;
    private int port;
    
    public SessionInfo() {
        this.client = new HexBuffer();
        this.userName = new HexBuffer();
        this.gatewayHost = new HexBuffer();
        this.gatewayService = new HexBuffer();
        this.host = new HexBuffer();
        this.password = new HexBuffer();
        this.user = new HexBuffer();
        this.language = new HexBuffer();
        this.rfcUrl = new HexBuffer();
        this.messageServer = new HexBuffer();
        this.messageServerService = new HexBuffer();
        this.group = new HexBuffer();
        this.systemId = new HexBuffer();
        this.sncName = new HexBuffer();
        this.sncPartnerName = new HexBuffer();
        this.sncLibPath = new HexBuffer();
        this.ssoTicket = new HexBuffer();
        this.systemNumberText = new HexBuffer();
        this.certificate = new HexBuffer();
        this.unusedSlot = new HexBuffer();
        this.jcoType = new HexBuffer();
        this.serializationFormat = "";
        // Goes through setSystemNumber so that the number and its text form start in step.
        this.setSystemNumber(0);
        this.language.setValue("EN");
        this.connectionMode = 0;
        this.sncMode = false;
        this.sncQop = -1;
    }
    
    public String getClient() {
        return this.client.getValue();
    }
    
    /**
     * userName has a getter but no setter here. This class changes it only by clearing it in
     * reset.
     */
    public String getUserName() {
        return this.userName.getValue();
    }
    
    public String getGatewayHost() {
        return this.gatewayHost.getValue();
    }
    
    public String getGatewayService() {
        return this.gatewayService.getValue();
    }
    
    public String getHost() {
        return this.host.getValue();
    }
    
    public String getPassword() {
        return this.password.getValue();
    }
    
    public int getSystemNumber() {
        return this.systemNumber;
    }
    
    public String getSystemNumberText() {
        return this.systemNumberText.getValue();
    }
    
    public String getUser() {
        return this.user.getValue();
    }
    
    public String getLanguage() {
        return this.language.getValue();
    }
    
    public String getRfcUrl() {
        return this.rfcUrl.getValue();
    }
    
    public int getConnectionMode() {
        return this.connectionMode;
    }
    
    public String getMessageServer() {
        return this.messageServer.getValue();
    }
    
    public String getGroup() {
        return this.group.getValue();
    }
    
    public String getSystemId() {
        return this.systemId.getValue();
    }
    
    public String getSncName() {
        return this.sncName.getValue();
    }
    
    public String getSncPartnerName() {
        return this.sncPartnerName.getValue();
    }
    
    public String getSncLibPath() {
        return this.sncLibPath.getValue();
    }
    
    public String getCertificate() {
        return this.certificate.getValue();
    }
    
    public String getJcoType() {
        return this.jcoType.getValue();
    }
    
    public String getSerializationFormat() {
        return this.serializationFormat;
    }
    
    public boolean isSncMode() {
        return this.sncMode;
    }
    
    public int getSncQop() {
        return this.sncQop;
    }
    
    public String getMessageServerService() {
        return this.messageServerService.getValue();
    }
    
    public String getSsoTicket() {
        return this.ssoTicket.getValue();
    }
    
    public int getSncSso() {
        return this.sncSso;
    }
    
    /**
     * Returns null until setSapEdition is called, because the constructor leaves this field unset.
     */
    public String getSapEdition() {
        return this.sapEdition;
    }
    
    public int getPort() {
        return this.port;
    }
    
    /**
     * Returns the int result of HexBuffer.setValue, and any ServiceException from it reaches the
     * caller.
     */
    public int setClient(final String value) throws ServiceException {
        return this.client.setValue(value);
    }
    
    public int setGatewayHost(final String value) throws ServiceException {
        return this.gatewayHost.setValue(value);
    }
    
    public int setGatewayService(final String value) throws ServiceException {
        return this.gatewayService.setValue(value);
    }
    
    public int setHost(final String value) throws ServiceException {
        return this.host.setValue(value);
    }
    
    public int setPassword(final String value) throws ServiceException {
        return this.password.setValue(value);
    }
    
    public int setUser(final String value) throws ServiceException {
        return this.user.setValue(value);
    }
    
    public int setLanguage(final String value) throws ServiceException {
        return this.language.setValue(value);
    }
    
    public int setRfcUrl(final String value) throws ServiceException {
        return this.rfcUrl.setValue(value);
    }
    
    public int setMessageServer(final String value) throws ServiceException {
        return this.messageServer.setValue(value);
    }
    
    public int setGroup(final String value) throws ServiceException {
        return this.group.setValue(value);
    }
    
    public int setSystemId(final String value) throws ServiceException {
        return this.systemId.setValue(value);
    }
    
    public int setSncName(final String value) throws ServiceException {
        return this.sncName.setValue(value);
    }
    
    public int setSncPartnerName(final String value) throws ServiceException {
        return this.sncPartnerName.setValue(value);
    }
    
    public int setSncLibPath(final String value) throws ServiceException {
        return this.sncLibPath.setValue(value);
    }
    
    public int setMessageServerService(final String value) throws ServiceException {
        return this.messageServerService.setValue(value);
    }
    
    public int setSsoTicket(final String value) throws ServiceException {
        return this.ssoTicket.setValue(value);
    }
    
    public int setCertificate(final String value) throws ServiceException {
        return this.certificate.setValue(value);
    }
    
    public int setJcoType(final String value) throws ServiceException {
        return this.jcoType.setValue(value);
    }
    
    /**
     * This setter and the ones after it, apart from setSystemNumber and setConnectionMode, store
     * the value without any range check. Where they return int, they return 0.
     */
    public int setSncMode(final boolean sncMode) throws ServiceException {
        this.sncMode = sncMode;
        return 0;
    }
    
    public int setSncQop(final int sncQop) throws ServiceException {
        this.sncQop = sncQop;
        return 0;
    }
    
    public int setSncSso(final int sncSso) throws ServiceException {
        this.sncSso = sncSso;
        return 0;
    }
    
    public void setSerializationFormat(final String serializationFormat) throws ServiceException {
        this.serializationFormat = serializationFormat;
    }
    
    public void setSapEdition(final String sapEdition) throws ServiceException {
        this.sapEdition = sapEdition;
    }
    
    public void setPort(final int port) throws ServiceException {
        this.port = port;
    }
    
    /**
     * Runs the stored certificate text through TextEncoding.decodeBytes. A non-empty result is
     * turned back into a string; otherwise the stored text is used as it is. Only the body between
     * the PEM marker lines is kept, and the line breaks are normalized to LF.
     */
    public String getCertificatePem() {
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
        // endIndex stops one character before the end marker, which drops the character just
        // before it. For "-----BEGIN CERTIFICATE-----\r\nABC\r\n-----END CERTIFICATE-----", the
        // begin marker is 27 characters long and the end marker starts at 34. substring(27, 33)
        // keeps "\r\nABC\r", which the return line turns into "\nABC\n".
        final int endIndex = text.indexOf(endMarker) - 1;
        // Trimming happens only when both markers are found, with the end marker after position 0.
        // Otherwise the whole text is returned with normalized line breaks.
        if (index >= 0 && endIndex >= 0) {
            text = text.substring(index + beginMarker.length(), endIndex);
        }
        return text.replace("\r\n", "\n").replace("\r", "\n");
    }
    
    /**
     * The field is assigned inside the condition, so the text holder is rebuilt from the new
     * number before 0 is returned. For 7, the holder gets "0" and then 7 is appended. For 12, the
     * prefix is empty and 12 is appended.
     */
    public int setSystemNumber(final int systemNumber) throws ServiceException {
        // two-digit text form with a leading zero below 10
        this.systemNumberText.setValue(((this.systemNumber = systemNumber) > 9) ? "" : "0");
        this.systemNumberText.appendNumber(this.systemNumber);
        return 0;
    }
    
    /**
     * Accepts only 0 to 4. A value such as 5 or -1 throws ServiceException with code 817 and keeps
     * the previous mode.
     */
    public int setConnectionMode(final int connectionMode) throws ServiceException {
        if (connectionMode < 0 || connectionMode > 4) {
            throw new ServiceException(817, "Invalid connection type value.");
        }
        this.connectionMode = connectionMode;
        return 0;
    }
    
    /**
     * Clears the identity, gateway, host, message-server, group, system-id and SSO-ticket holders,
     * and restores language EN and system number 0. It leaves rfcUrl, the SNC settings,
     * certificate, jcoType, serializationFormat, connectionMode, sapEdition and port unchanged,
     * and it returns 0 every time.
     */
    public int reset() {
        this.client.clear();
        this.userName.clear();
        this.gatewayHost.clear();
        this.gatewayService.clear();
        this.host.clear();
        this.password.clear();
        this.setSystemNumber(0);
        this.user.clear();
        this.messageServer.clear();
        this.messageServerService.clear();
        this.group.clear();
        this.systemId.clear();
        this.language.setValue("EN");
        this.ssoTicket.clear();
        return 0;
    }
}
