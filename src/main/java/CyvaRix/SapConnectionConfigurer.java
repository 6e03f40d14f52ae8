/*
 * Turns connection arguments into settings for an RfcLogger client, opens the connection, and acts
 * as that client's ConnectionListener. configure adds logging, endian, connection-type, firewall,
 * proxy, trace, credential and SNC options as config strings or SessionInfo fields. It then
 * connects through Host or MessageServer; RFCUrl only sets mode 3 and does not call connect here.
 * Last, it applies the connection's settings through ConfigWriter. The listener callbacks record
 * the latest error and send trace and warning text to the logger.
 */
package CyvaRix;

public class SapConnectionConfigurer extends RequestUtil implements ConnectionListener {
    protected RfcLogger queryClient = null;
    /**
     * Set by onError and cleared at the start of configure; errorCode and errorText hold the
     * latest reported values.
     */
    protected boolean hasError = false;
    protected int errorCode = 0;
    protected String errorText = "";
    protected String connectionId = "";
    /**
     * Copied from the connection in configure. onTrace logs only at level 2 or higher, and above 2
     * raw data and process logging are enabled as well.
     */
    protected int logLevel = 1;
    protected String charset = "";
    protected FunctionArguments params = null;
    protected Logger2 perfLogger;

    protected void configure(FunctionArguments connInfo) throws ConversionException {

        this.params = connInfo;
        StringUtil.loadParameters(connInfo.getConnectionString(), connInfo.getParameters(), false);

        hasError = false;
        // A new client is created on every configure call, so options from an earlier call do not
        // carry over.
        queryClient = new RfcLogger(this, new Object());
        queryClient.reset();

        connectionId = connInfo.getValue("connectionId");

        // LogSapData defaults to true, so performance and structure-parse logging stay on unless
        // it is turned off.
        boolean logSAPData = StringUtil.toBoolean(connInfo.getValue("LogSapData"), true);

        // The connection object must be a Connection2; its logger, log level, charset and name are
        // all read from it.
        Connection2 cntext = (Connection2) connInfo.getObject("connection");

        perfLogger = cntext.getLogger();
        logLevel = cntext.getLogLevel();

        // Performance logging needs both a logger and LogSapData. Level 3 adds LogRawData,
        // LogProcess and LogLevel=3, while level 2 adds only LogLevel=2.
        if (perfLogger != null && logSAPData) {
            queryClient.addConfig("LogPerformanceData=true");

            if (logLevel > 2) {
                queryClient.addConfig("LogRawData=True");
                queryClient.addConfig("LogProcess=True");
            }

            queryClient.addConfig("LogLevel=" + logLevel);
        }

        charset = cntext.get("Charset");
        queryClient.setCharset(charset);

        if (logSAPData) {
            queryClient.addConfig("LogStructureParse=True");
        }

        if (!StringUtil.isEmpty(
                        connInfo.getValue("timeout"))) {
            queryClient.setTimeout(
                            StringUtil.readTimeout(
                                            connInfo,
                                            "timeout",
                                            "sapops"));
        }

        // EndianType is compared in lower case: little gives IntType=0, big gives IntType=1, and
        // any other value adds nothing.
        if (!StringUtil.isEmpty(connInfo.getValue("EndianType"))) {
            if (connInfo.getValue("EndianType").toLowerCase().equals("little")) {
                queryClient.addConfig("IntType=0");
            } else if (connInfo.getValue(
                            "EndianType").toLowerCase().equals("big")) {
                queryClient.addConfig("IntType=1");
            }
        }

        SessionInfo rfcSettings = new SessionInfo();
        // The SessionInfo is attached first and then filled in by the setters that follow.
        queryClient.setHostSettings(rfcSettings);

        if (!StringUtil.isEmpty(connInfo.getValue("Language"))) {
            rfcSettings.setLanguage(
                            connInfo.getValue("Language"));
        }

        // Unicode mode is on by default and the CLASSIC type turns it off. An explicit
        // UseUnicodeRFC value overrides both, with the current value as its fallback.
        boolean useUnicodeRFC = true;

        queryClient.addConfig("LimitDestinationCount=true");

        if (!StringUtil.isEmpty(connInfo.getValue("ConnectionType"))) {
            // ConnectionType is upper-cased, so Classic_Unicode and CLASSIC_UNICODE both give mode
            // 2. An unknown value throws before any connection attempt.
            String connectionType = connInfo.getValue("ConnectionType").toUpperCase();

            if (connectionType.equals("NETWEAVER")) {
                rfcSettings.setConnectionMode(0);
            } else if (connectionType.equals("CLASSIC")) {
                rfcSettings.setConnectionMode(1);
                useUnicodeRFC = false;
            } else if (connectionType.equals("CLASSIC_UNICODE")) {
                rfcSettings.setConnectionMode(2);
            } else if (connectionType.equals("SOAP")) {
                rfcSettings.setConnectionMode(3);
            } else if (connectionType.equals("JCO")) {
                rfcSettings.setConnectionMode(4);
            } else {
                throw ExceptionWrapper.create(
                                "The connection type {0} is invalid. Valid values are Netweaver, Classic, Classic_Unicode, Soap, or Jco",
                                connInfo.getValue(
                                                "ConnectionType"));
            }
        }

        if (!StringUtil.isEmpty(connInfo.getValue("UseUnicodeRFC"))) {
            useUnicodeRFC = StringUtil.toBoolean(
                            connInfo.getValue(
                                            "UseUnicodeRFC"),
                            useUnicodeRFC);
        }

        if (!useUnicodeRFC) {
            queryClient.addConfig("NonUnicodeMode=True");
        }

        // Firewall options are added before proxy options, and each adds config only when its
        // server argument is set.
        this.configureFirewall(connInfo);
        this.configureProxy(connInfo);

        String tracePath = connInfo.getValue("RecordToFile");
        if (!StringUtil.isEmpty(tracePath)) queryClient.addConfig("RecordToFile=\"" + tracePath + "\"");

        // Each internalconfig value is added unchanged as a config line, in stored order.
        if (connInfo.count("internalconfig") > 0) {
            RfcIterator customSettings = connInfo.getParameters();
            int count = customSettings.count(
                            "internalconfig");
            for (int index = 0; index < count; index += 1)
                queryClient.addConfig(connInfo.getValueAt(
                                "internalconfig", index));
        }

        queryClient.setConnectionId(cntext.getName());

        rfcSettings.setClient(connInfo.getValue("Client"));

        // A non-empty X509Certificate replaces the credentials: the certificate goes into the
        // client config, and User and Password are not set.
        String x509Cert = connInfo.getValue("X509Certificate");
        if (!StringUtil.isEmpty(x509Cert)) {
            queryClient.addConfig("X509Cert=" + x509Cert);
        } else {
            rfcSettings.setUser(connInfo.getValue("User"));
            rfcSettings.setPassword(connInfo.getValue("Password"));
        }

        rfcSettings.setSystemNumber(
                        StringUtil.toInt(
                                        connInfo.getValue("SystemNumber"),
                                        0));

        if (!StringUtil.isEmpty(connInfo.getValue("GatewayHost"))) {
            rfcSettings.setGatewayHost(connInfo.getValue("GatewayHost"));
        }

        if (!StringUtil.isEmpty(connInfo.getValue("GatewayService"))) {
            rfcSettings.setGatewayService(
                            connInfo.getValue("GatewayService"));
        }

        String jcoFormat = connInfo.getValue(
                        "JCOSerializationFormat");
        if (!StringUtil.isEmpty(jcoFormat)) {
            rfcSettings.setSerializationFormat(jcoFormat);
        }

        boolean sncMode = false;

        if (!StringUtil.isEmpty(connInfo.getValue("SNCMode"))) {
            sncMode = StringUtil.toBoolean(
                            connInfo.getValue("SNCMode"),
                            false);
        }

        // SNC options are added only when SNCMode reads true, which writes SncMode="true". Each of
        // the other SNC options is quoted and added only when its argument is non-empty.
        if (sncMode) {
            queryClient.addConfig("SncMode=\"" + sncMode + "\"");

            if (!StringUtil.isEmpty(connInfo.getValue("SNCName"))) {
                queryClient.addConfig("SncName=\"" + connInfo.getValue("SNCName") + "\"");
            }

            if (!StringUtil.isEmpty(connInfo.getValue("SNCQOP"))) {
                queryClient.addConfig("SncQop=\"" + connInfo.getValue("SNCQOP") + "\"");
            }

            if (!StringUtil.isEmpty(
                            connInfo.getValue("SNCPartnerName"))) {
                queryClient.addConfig("SncPartnerName=\"" + connInfo.getValue(
                                "SNCPartnerName") + "\"");
            }

            if (!StringUtil.isEmpty(connInfo.getValue("SNCLibPath"))) {
                queryClient.addConfig("SncLibPath=\"" + connInfo.getValue(
                                "SNCLibPath") + "\"");
            }

            String sncSSO = connInfo.getValue("SNCSSO");
            if (!StringUtil.isEmpty(sncSSO)) {
                queryClient.addConfig("SncSSO=\"" + sncSSO + "\"");
            }
        }

        // One endpoint is used, checked in the order RFCUrl, Host, MessageServer, and an exception
        // is thrown when none is set. RFCUrl forces connection mode 3 over any ConnectionType.
        if (!StringUtil.isEmpty(connInfo.getValue("RFCUrl"))) {
            rfcSettings.setRfcUrl(connInfo.getValue("RFCUrl"));
            rfcSettings.setConnectionMode(3);
        } else if (!StringUtil.isEmpty(connInfo.getValue("Host"))) {
            rfcSettings.setHost(connInfo.getValue("Host"));
            // SAPEdition and CloudServerPort fall back to onPremise and 443 when empty.
            queryClient.addConfig("SAPEdition=\"" + StringUtil.defaultIfEmpty(
                            connInfo.getValue("SAPEdition"),
                            "onPremise") + "\"");
            queryClient.addConfig("CloudServerPort=\"" + StringUtil.defaultIfEmpty(
                            connInfo.getValue("CloudServerPort"),
                            "443") + "\"");
            try {
                queryClient.connect();
            } catch (Exception e) {
                String message = StringUtil.describeError(e);
                // A connect failure that asks for IntType is reworded to point the user to the
                // EndianType property, which the EndianType block above turns into IntType.
                if (message.contains("please set the IntType config manually")) {
                    message = "Unable to determine the EndianType for the server. "
                                    + "Please set the EndianType connection property manaully.";
                }
                throw new SapConnectionException(message);
            }
        } else if (!StringUtil.isEmpty(connInfo.getValue("MessageServer"))) {
            queryClient.addConfig("MessageServer=\"" + connInfo.getValue("MessageServer") + "\"");
            // Message-server connections always add JcoType=B; service, system id and group are
            // added only when given.
            queryClient.addConfig("JcoType=B");
            if (!StringUtil.isEmpty(
                            connInfo.getValue("MessageServerService"))) {
                queryClient.addConfig("MessageServerService=\"" + connInfo.getValue(
                                "MessageServerService") + "\"");
            }

            String systemId = connInfo.getValue("SystemId");
            if (!StringUtil.isEmpty(systemId)) {
                queryClient.addConfig("SystemID=\"" + systemId + "\"");
            }

            String group = connInfo.getValue("Group");
            if (!StringUtil.isEmpty(group)) {
                queryClient.addConfig("Group=\"" + group + "\"");
            }
            try {
                queryClient.connect();
            } catch (Exception e) {
                String message = StringUtil.describeError(e);
                if (message.contains("please set the IntType config manually")) {
                    message = "Unable to determine the EndianType for the server. "
                                    + "Please set the EndianType connection property manaully.";
                }
                throw new SapConnectionException(message);
            }
        } else {
            throw ExceptionWrapper.create(
                            "The Host, MessageServer, or RFCURL must be specified.");
        }

        // Reached only after a successful connect or the RFCUrl branch, because every other path
        // above throws.
        ConfigWriter.apply(cntext, queryClient);
    }

    protected void configureProxy(FunctionArguments params)
                    throws ConversionException {
        // proxy_auto set to true skips every manual proxy option, even when proxy_server is given.
        boolean useProxyAutoConfig = StringUtil.toBoolean(params.getValue("proxy_auto"), false);

        String proxyServer = params.getValue("proxy_server");
        if (!useProxyAutoConfig && !StringUtil.isEmpty(proxyServer)) {
            String authScheme = params.getValue("proxy_authscheme");
            // Scheme names are compared in lower case: basic 0, digest 1, none 3, ntlm 4. Any
            // other value adds no ProxyAuthScheme line.
            if (!StringUtil.isEmpty(authScheme)) {
                if (authScheme.toLowerCase().equals("basic")) {
                    queryClient.addConfig("ProxyAuthScheme=0");
                } else if (authScheme.toLowerCase().equals("digest")) {
                    queryClient.addConfig("ProxyAuthScheme=1");
                } else if (authScheme.toLowerCase().equals("none")) {
                    queryClient.addConfig("ProxyAuthScheme=3");
                } else if (authScheme.toLowerCase().equals("ntlm")) {
                    queryClient.addConfig("ProxyAuthScheme=4");
                }
            }
            queryClient.addConfig("ProxyServer=" + proxyServer);
            queryClient.addConfig("ProxyPort=" + params.getValue("proxy_port"));

            String proxyUser = params.getValue("proxy_user");
            // A proxy password line is added only together with a proxy user.
            if (!StringUtil.isEmpty(proxyUser)) {
                queryClient.addConfig("ProxyUser=" + proxyUser);
                queryClient.addConfig(
                                "ProxyPassword="
                                                + params.getValue(
                                                                "proxy_password"));
            }

            String authToken = params.getValue(
                            "proxy_authtoken");
            if (!StringUtil.isEmpty(authToken)) {
                queryClient.addConfig("ProxyAuthorization=" + authToken);
            }
        }
    }

    protected void configureFirewall(FunctionArguments params)
                    throws ConversionException {
        String firewallServer = params.getValue("firewall_server");
        if (!StringUtil.isEmpty(firewallServer)) {
            String firewallType = params.getValue("firewall_type");
            // Firewall types are compared in lower case: none 0, tunnel 1, socks4 2, socks5 3. Any
            // other value adds no FirewallType line.
            if (!StringUtil.isEmpty(firewallType)) {
                if (firewallType.toLowerCase().equals("none")) {
                    queryClient.addConfig("FirewallType=0");
                } else if (firewallType.toLowerCase().equals("tunnel")) {
                    queryClient.addConfig("FirewallType=1");
                } else if (firewallType.toLowerCase().equals("socks4")) {
                    queryClient.addConfig("FirewallType=2");
                } else if (firewallType.toLowerCase().equals("socks5")) {
                    queryClient.addConfig("FirewallType=3");
                }
            }
            queryClient.addConfig("FirewallHost=" + firewallServer);
            queryClient.addConfig("FirewallPort=" + params.getValue("firewall_port"));

            String firewallUser = params.getValue(
                            "firewall_user");
            if (!StringUtil.isEmpty(firewallUser)) {
                queryClient.addConfig("FirewallUser=" + firewallUser);
                queryClient.addConfig("FirewallPassword="
                                + params.getValue(
                                                "firewall_password"));
            }
        }
    }

    // Maps a field type code to its display name; unknown codes give an empty string.
    protected String toSqlType(int type) {
        String result = "";
        if (type == 4) {
            result = "Binary";
        } else if (type == 0) {
            result = "Characters";
        } else if (type == 1) {
            result = "Date";
        } else if (type == 23) {
            result = "DecF16";
        } else if (type == 24) {
            result = "DecF34";
        } else if (type == 7) {
            result = "Float";
        } else if (type == 10) {
            result = "Int1";
        } else if (type == 9) {
            result = "Int2";
        } else if (type == 8) {
            result = "Integer";
        } else if (type == 14) {
            result = "Null";
        } else if (type == 6) {
            result = "Number";
        } else if (type == 2) {
            result = "PackedDecimal";
        } else if (type == 29) {
            result = "String";
        } else if (type == 17) {
            result = "Structure";
        } else if (type == 5) {
            result = "Table";
        } else if (type == 3) {
            result = "Time";
        } else if (type == 28) {
            result = "XMLData";
        } else if (type == 30) {
            result = "XString";
        }

        return result;
    }

    @Override
    public void onError(int severity, String message) {
        // Only the latest error is kept: each call overwrites code and text, and only configure
        // clears hasError.
        hasError = true;
        errorCode = severity;
        errorText = message;
    }

    @Override
    public void onTrace(String message) {
        // Trace lines carry the connection id in brackets, as "[c1] message", and are dropped when
        // there is no logger or the level is below 2.
        if (perfLogger != null
                        && logLevel >= 2) {
            perfLogger.log(2,
                            MessageKeys.SAP_TRACE, "[" + connectionId + "] " + message);
        }
    }

    @Override
    public void onPacket(byte[] data, String packetType, String packetTime, String programName, boolean[] packetDirection) {

    }

    @Override
    public void onWarning(String message) {
        // Unlike onTrace, warnings are passed on regardless of logLevel and without a perfLogger
        // check here.
        LogHelper.logStatus(perfLogger, MessageKeys.RFC_MESSAGE, connectionId, message);
    }
}
