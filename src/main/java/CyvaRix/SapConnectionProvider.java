package CyvaRix;

public class SapConnectionProvider extends RequestUtil implements SapClientEvents {
	protected SoapConnection client = null;
	protected boolean errored = false;
	protected int errorCode = 0;
	protected String errorMessage = "";
	protected int logLevel = 1;
	protected String charset = "UTF-8";
	protected Connection2 connection;
	protected Logger2 logger;
	protected boolean whitespaceToNull = false;
	protected String nameSeparator = "_";

	protected void applyConnectionProperties(FunctionArguments args) throws ConversionException {
		this.logger = this.connection.getLogger();
		this.logLevel = this.connection.getLogLevel();
		if (!StringUtil.isEmpty(args.get("charset"))) {
			this.charset = args.get("charset");
		}

		if (!StringUtil.isEmpty(args.get("WhitespaceToNull"))) {
			this.whitespaceToNull = StringUtil.toBoolean(args.get("WhitespaceToNull"), false);
		}

		String separator = args.get("BAPINameSeparator");
		if (!StringUtil.isEmpty(separator)) {
			this.nameSeparator = separator;
		}

	}

	protected SoapConnection createClient(FunctionArguments args, ClientType clientType, Object owner) throws ConversionException {
		this.connection = (Connection2)args.getObject("connection");
		this.errored = false;
		String transactionId = args.get("transaction_id");
		this.client = this.findClient(this.connection);
		if(this.client != null && ClientFactory.matches(clientType,this.client) && this.client.isAlive()){
			this.client.setRaiseEvents(false);
			this.client.setHandler(this);
		} else {
			try {
				this.client = ClientFactory.create(clientType, owner);
				this.client.setRaiseEvents(false);
				this.client.setHandler(this);
				if(!StringUtil.isEmpty(transactionId)){
					this.client.setTransactionId(transactionId);
				}
			} catch (Exception ex) {
				throw ErrorFactory.wrap(ex, new ErrorMessage("Failed to create client instance"));
			}
		}

		this.applyConnectionProperties(args);
		this.client.setCharset(this.charset);
		boolean unicode;

		if (StringUtil.toBoolean(args.get("LogSapData"), true)) {
			this.client.config("LogPerformanceData=true");
			if (this.logLevel > 2) {
				this.client.config("LogRawData=True");
			}

			this.client.config("LogStructureParse=True");
			this.client.config("LogLevel=" + this.logLevel);
		}

		if (StringUtil.toBoolean(args.get("usehttpkeepalive"), true)) {
			this.client.config("KeepAlive=True");
		}

		String recordFile = args.get("RecordToFile");
		if (!StringUtil.isEmpty(recordFile)) {
			this.client.config("RecordToFile=\"" + recordFile + "\"");
		}

		if (!StringUtil.isEmpty(args.get("EndianType"))) {
			if (args.get("EndianType").toLowerCase().equals("little")) {
				this.client.config("IntType=0");
			} else if (args.get("EndianType").toLowerCase().equals("big")) {
				this.client.config("IntType=1");
			}
		}

		if (StringUtil.toBoolean(args.get("useinternalsecurityapi"), false)) {
			this.client.config("useinternalsecurityapi=true");
		} else {
			this.client.config("useinternalsecurityapi=false");
		}

		this.client.setConnectionName(this.connection.getName());
		SessionInfo sessionInfo = new SessionInfo();
		this.client.setSessionInfo(sessionInfo);
		if (!StringUtil.isEmpty(args.get("Language"))) {
			sessionInfo.setTimeZoneName(args.get("Language"));
		}

		unicode = true;
		this.client.config("LimitDestinationCount=true");
		if (!StringUtil.isEmpty(args.get("ConnectionType"))) {
			String connectionType = args.get("ConnectionType").toUpperCase();
			if (connectionType.equals("NETWEAVER")) {
				sessionInfo.setConnectionMode(0);
			} else if (connectionType.equals("CLASSIC")) {
				sessionInfo.setConnectionMode(1);
				unicode = false;
			} else if (connectionType.equals("CLASSIC_UNICODE")) {
				sessionInfo.setConnectionMode(2);
			} else if (connectionType.equals("SOAP")) {
				sessionInfo.setConnectionMode(3);
			} else {
				if (!connectionType.equals("JCO")) {
					throw ExceptionWrapper.create("The connection type {0} is invalid. Valid values are Netweaver, Classic, Classic_Unicode, Soap, or Jco", args.get("ConnectionType"));
				}

				sessionInfo.setConnectionMode(4);
			}
		}

		if (!StringUtil.isEmpty(args.get("timeout"))) {
			this.client.setSoapTimeout(StringUtil.readTimeout(args, "timeout", "sapops"));
		}

		if (!StringUtil.isEmpty(args.get("UseUnicodeRFC"))) {
			unicode = StringUtil.toBoolean(args.get("UseUnicodeRFC"), unicode);
		}

		if (!unicode) {
			this.client.config("NonUnicodeMode=True");
		}

		this.applyFirewallSettings(args);
		this.applyProxySettings(args);
		if (args.count("internalconfig") > 0) {
			int count = args.getValues().countOf("internalconfig");

			for(int i = 0; i < count; ++i) {
				this.client.config(args.getAt("internalconfig", i));
			}
		}

		sessionInfo.setHostName(args.get("Client"));
		if (!StringUtil.isEmpty(args.get("X509Certificate"))) {
			this.client.config("X509Cert=" + args.get("X509Certificate"));
		} else {
			sessionInfo.setCharsetName(args.get("User"));
			sessionInfo.setCatalogName(args.get("Password"));
		}

		sessionInfo.setFetchSize(StringUtil.toInt(args.get("SystemNumber"), 0));
		if (!StringUtil.isEmpty(args.get("GatewayHost"))) {
			sessionInfo.setUserName(args.get("GatewayHost"));
		}

		if (!StringUtil.isEmpty(args.get("GatewayService"))) {
			sessionInfo.setPassword(args.get("GatewayService"));
		}

		String serializationFormat = args.get("JCOSerializationFormat");
		if (!StringUtil.isEmpty(serializationFormat)) {
			sessionInfo.setExtraInfo(serializationFormat);
		}

		boolean sncMode = false;
		if (!StringUtil.isEmpty(args.get("SNCMode"))) {
			sncMode = StringUtil.toBoolean(args.get("SNCMode"), false);
		}

		if (sncMode) {
			this.client.config("SncMode=\"" + sncMode + "\"");
			if (!StringUtil.isEmpty(args.get("SNCName"))) {
				this.client.config("SncName=\"" + args.get("SNCName") + "\"");
			}

			if (!StringUtil.isEmpty(args.get("SNCQOP"))) {
				this.client.config("SncQop=\"" + args.get("SNCQOP") + "\"");
			}

			if (!StringUtil.isEmpty(args.get("SNCPartnerName"))) {
				this.client.config("SncPartnerName=\"" + args.get("SNCPartnerName") + "\"");
			}

			if (!StringUtil.isEmpty(args.get("SNCLibPath"))) {
				this.client.config("SncLibPath=\"" + args.get("SNCLibPath") + "\"");
			}

			String sncSso = args.get("SNCSSO");
			if (!StringUtil.isEmpty(sncSso)) {
				this.client.config("SncSSO=\"" + sncSso + "\"");
			}
		}

		if (!StringUtil.isEmpty(args.get("RFCUrl"))) {
			sessionInfo.setLanguageName(args.get("RFCUrl"));
			sessionInfo.setConnectionMode(3);
		} else if (!StringUtil.isEmpty(args.get("Host"))) {
			sessionInfo.setDatabaseName(args.get("Host"));
			this.client.config("SAPEdition=\"" + StringUtil.defaultIfEmpty(args.get("SAPEdition"), "onPremise") + "\"");
			this.client.config("CloudServerPort=\"" + StringUtil.defaultIfEmpty(args.get("CloudServerPort"), "443") + "\"");

			try {
				this.client.connect();
			} catch (Exception e) {
				String message = StringUtil.getMessage(e);
				if (message.contains("please set the IntType config manually")) {
					message = "Unable to determine the EndianType for the server. Please set the EndianType connection property manaully.";
				}

				throw new SapConnectionException(message);
			}
		} else {
			if (StringUtil.isEmpty(args.get("MessageServer"))) {
				throw ExceptionWrapper.create("The Host, MessageServer, or RFCURL must be specified.");
			}

			this.client.config("MessageServer=\"" + args.get("MessageServer") + "\"");
			this.client.config("JcoType=B");
			if (!StringUtil.isEmpty(args.get("MessageServerService"))) {
				this.client.config("MessageServerService=\"" + args.get("MessageServerService") + "\"");
			}

			String systemId = args.get("SystemId");
			if (!StringUtil.isEmpty(systemId)) {
				this.client.config("SystemID=\"" + systemId + "\"");
			}

			String group = args.get("Group");
			if (!StringUtil.isEmpty(group)) {
				this.client.config("Group=\"" + group + "\"");
			}

			try {
				this.client.connect();
			} catch (Exception e) {
				String message = StringUtil.getMessage(e);
				if (message.contains("please set the IntType config manually")) {
					message = "Unable to determine the EndianType for the server. Please set the EndianType connection property manaully.";
				}

				throw new SapConnectionException(message);
			}
		}

		ClientRegistry.register(this.connection, this.client);
		return this.client;
	}

	protected SoapConnection connect(FunctionArguments args) throws ConversionException {
		return this.createClient(args, ClientType.DEFAULT_CLIENT, this);
	}

	protected void applyProxySettings(FunctionArguments args) throws ConversionException {
		boolean proxyAuto = StringUtil.toBoolean(args.get("proxy_auto"), false);
		String proxyServer = args.get("proxy_server");
		if (!proxyAuto && !StringUtil.isEmpty(proxyServer)) {
			String authScheme = args.get("proxy_authscheme");
			if (!StringUtil.isEmpty(authScheme)) {
				if (authScheme.toLowerCase().equals("basic")) {
					this.client.config("ProxyAuthScheme=0");
				} else if (authScheme.toLowerCase().equals("digest")) {
					this.client.config("ProxyAuthScheme=1");
				} else if (authScheme.toLowerCase().equals("none")) {
					this.client.config("ProxyAuthScheme=3");
				} else if (authScheme.toLowerCase().equals("ntlm")) {
					this.client.config("ProxyAuthScheme=4");
				}
			}

			this.client.config("ProxyServer=" + proxyServer);
			this.client.config("ProxyPort=" + args.get("proxy_port"));
			String proxyUser = args.get("proxy_user");
			if (!StringUtil.isEmpty(proxyUser)) {
				this.client.config("ProxyUser=" + proxyUser);
				this.client.config("ProxyPassword=" + args.get("proxy_password"));
			}

			String authToken = args.get("proxy_authtoken");
			if (!StringUtil.isEmpty(authToken)) {
				this.client.config("ProxyAuthorization=" + authToken);
			}

		}
	}

	protected void applyFirewallSettings(FunctionArguments args) throws ConversionException {
		String firewallServer = args.get("firewall_server");
		if (!StringUtil.isEmpty(firewallServer)) {
			String firewallType = args.get("firewall_type");
			if (!StringUtil.isEmpty(firewallType)) {
				if (firewallType.toLowerCase().equals("none")) {
					this.client.config("FirewallType=0");
				} else if (firewallType.toLowerCase().equals("tunnel")) {
					this.client.config("FirewallType=1");
				} else if (firewallType.toLowerCase().equals("socks4")) {
					this.client.config("FirewallType=2");
				} else if (firewallType.toLowerCase().equals("socks5")) {
					this.client.config("FirewallType=3");
				}
			}

			this.client.config("FirewallHost=" + firewallServer);
			this.client.config("FirewallPort=" + args.get("firewall_port"));
			String firewallUser = args.get("firewall_user");
			if (!StringUtil.isEmpty(firewallUser)) {
				this.client.config("FirewallUser=" + firewallUser);
				this.client.config("FirewallPassword=" + args.get("firewall_password"));
			}

		}
	}

	@Override
	public void onError(int code, String message) {
		this.errored = true;
		this.errorCode = code;
		this.errorMessage = message;
	}

	@Override
	public void onLog(String message) {
		if (this.logger != null && this.logLevel >= 2) {
			this.logger.log(2, MessageKeys.SAP_TRACE, message);
		}

	}

	@Override
	public void onDataReceived(String name, byte[] data) {
		this.onData(name, data);
	}

	@Override
	public void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
	}

	@Override
	public void onStatus(String message) {
		LogHelper.logStatus(this.logger, MessageKeys.SAP_STATUS, this.connection.getName(), message);
	}

	@Override
	public void onIndexedDataReceived(String name, int index, int length, byte[] data) {
		this.onIndexedData(name, index, data);
	}

	@Override
	public void onNamedDataReceived(String name, String field, int index, int length, byte[] data) {
		this.onNamedData(name, field, index, data);
	}

	protected void onNamedData(String name, String field, int index, byte[] data) {
	}

	protected void onIndexedData(String name, int index, byte[] data) {
	}

	protected void onData(String name, byte[] data) {
	}

	protected String transactionKey(Connection2 connection) {
		return connection != null?"SAPTransaction_" + connection.getName():"SAPTransaction";
	}

	protected boolean hasTransaction(Connection2 connection) {
		if (connection != null) {
			AttributeMap attributes = connection.getAttributes();
			String key = this.transactionKey(connection);
			if(attributes != null && attributes.get(key) != null){
				return true;
			}
		}

		return false;
	}

	private SoapConnection findClient(Connection2 connection) {
		AttributeMap attributes = connection.getAttributes();
		SapTransaction transaction = null;
		if(attributes != null) {
			transaction = (SapTransaction)attributes.get(this.transactionKey(connection));
		}

		return transaction != null?transaction.getClient():null;
	}
}
