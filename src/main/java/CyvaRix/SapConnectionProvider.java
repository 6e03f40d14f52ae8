/*
 * Builds or reuses a connected remote client (StreamQuery) from the string arguments of a function
 * call, and receives that client's events. createClient first looks for a client stored in the
 * connection's transaction attributes. A live client of the requested type is rewired to this
 * handler and returned. Otherwise a new client is created, configured through processConfig
 * strings and a SessionInfo, connected, and registered for the connection. The fields client,
 * connection, logger, logLevel and charset, plus the errored, errorCode and errorMessage trio, are
 * shared state: createClient fills them and the event callbacks read or set them.
 */
package CyvaRix;

public class SapConnectionProvider extends RequestUtil implements RfcEventListener {
	protected StreamQuery client = null;
	protected boolean errored = false;
	protected int errorCode = 0;
	protected String errorMessage = "";
	protected int logLevel = 1;
	protected String charset = "UTF-8";
	protected Connection2 connection;
	protected Logger2 logger;
	protected boolean whitespaceToNull = false;
	protected String nameSeparator = "_";

	/**
	 * Copies the logger and log level from the connection, so this.connection must already be set;
	 * createClient does that first. Charset, whitespace-to-null and name separator change only
	 * when their argument is non-empty, so the field defaults otherwise stay.
	 */
	protected void applyConnectionProperties(FunctionArguments args) throws ConversionException {
		this.logger = this.connection.getLogger();
		this.logLevel = this.connection.getLogLevel();
		if (!StringUtil.isEmpty(args.getValue("charset"))) {
			this.charset = args.getValue("charset");
		}

		if (!StringUtil.isEmpty(args.getValue("WhitespaceToNull"))) {
			this.whitespaceToNull = StringUtil.toBoolean(args.getValue("WhitespaceToNull"), false);
		}

		String separator = args.getValue("BAPINameSeparator");
		if (!StringUtil.isEmpty(separator)) {
			this.nameSeparator = separator;
		}

	}

	/**
	 * Precondition: args holds a Connection2 under "connection". Every call clears errored, so a
	 * status from an earlier call does not carry over. Creation failures become
	 * ConversionException, and connect failures become SapConnectionException. ExceptionWrapper
	 * errors are thrown for a bad ConnectionType, or when none of RFCUrl, Host or MessageServer is
	 * given.
	 */
	protected StreamQuery createClient(FunctionArguments args, ClientType clientType, Object owner) throws ConversionException {
		this.connection = (Connection2)args.getObject("connection");
		this.errored = false;
		String transactionId = args.getValue("transaction_id");
		this.client = this.findClient(this.connection);
		// Reuse needs all three: a client stored on the connection's transaction, a type that
		// ClientFactory.matches accepts, and a live client. A reused client skips all
		// configuration below and only gets its handler and connection properties refreshed.
		if(this.client != null && ClientFactory.matches(clientType,this.client) && this.client.isAlive()){
			this.client.setRaiseEvents(false);
			// Setting this instance as handler routes the client's status, log and data callbacks
			// into this object's fields and hooks.
			this.client.setHandler(this);
			this.applyConnectionProperties(args);
			return this.client;
		} else {
			try {
				this.client = ClientFactory.create(clientType, owner);
				this.client.setRaiseEvents(false);
				this.client.setHandler(this);
				// The transaction id becomes the session suffix only for newly created clients.
				if(!StringUtil.isEmpty(transactionId)){
					this.client.setSessionSuffix(transactionId);
				}
			} catch (Exception ex) {
				// Any failure while creating or first setting up the client is wrapped together
				// with its cause.
				throw new ConversionException("Failed to create client instance", ex);
			}
		}

		this.applyConnectionProperties(args);
		// Charset is applied after applyConnectionProperties so that a charset argument reaches
		// the new client.
		this.client.setCharset(this.charset);
		boolean unicode;

		// LogSapData defaults to true, so logging settings are sent unless it reads false. Raw
		// data logging is added only above level 2, for example at level 3.
		if (StringUtil.toBoolean(args.getValue("LogSapData"), true)) {
			this.client.processConfig("LogPerformanceData=true");
			if (this.logLevel > 2) {
				this.client.processConfig("LogRawData=True");
			}

			this.client.processConfig("LogStructureParse=True");
			this.client.processConfig("LogLevel=" + this.logLevel);
		}

		// Keep-alive is sent unless usehttpkeepalive reads false.
		if (StringUtil.toBoolean(args.getValue("usehttpkeepalive"), true)) {
			this.client.processConfig("KeepAlive=True");
		}

		String recordFile = args.getValue("RecordToFile");
		if (!StringUtil.isEmpty(recordFile)) {
			this.client.processConfig("RecordToFile=\"" + recordFile + "\"");
		}

		// EndianType is compared case-insensitively, and values other than little or big send no
		// IntType. The connect error handling below points users to this argument.
		if (!StringUtil.isEmpty(args.getValue("EndianType"))) {
			if (args.getValue("EndianType").toLowerCase().equals("little")) {
				this.client.processConfig("IntType=0");
			} else if (args.getValue("EndianType").toLowerCase().equals("big")) {
				this.client.processConfig("IntType=1");
			}
		}

		// This setting is sent to every new client, as true only when the argument reads true.
		if (StringUtil.toBoolean(args.getValue("useinternalsecurityapi"), false)) {
			this.client.processConfig("useinternalsecurityapi=true");
		} else {
			this.client.processConfig("useinternalsecurityapi=false");
		}

		this.client.setConnectionName(this.connection.getName());
		SessionInfo sessionInfo = new SessionInfo();
		this.client.setConnection(sessionInfo);
		if (!StringUtil.isEmpty(args.getValue("Language"))) {
			sessionInfo.setLanguage(args.getValue("Language"));
		}

		// unicode starts true, and only CLASSIC clears it. A non-empty UseUnicodeRFC then
		// overrides either way: ConnectionType=CLASSIC with UseUnicodeRFC=true leaves unicode
		// true, so NonUnicodeMode is not sent.
		unicode = true;
		this.client.processConfig("LimitDestinationCount=true");
		// ConnectionType is upper-cased before matching, so its case is ignored. NETWEAVER,
		// CLASSIC, CLASSIC_UNICODE, SOAP and JCO map to modes 0 to 4, and any other non-empty
		// value throws. An empty value sets no mode here.
		if (!StringUtil.isEmpty(args.getValue("ConnectionType"))) {
			String connectionType = args.getValue("ConnectionType").toUpperCase();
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
					throw ExceptionWrapper.create("The connection type {0} is invalid. Valid values are Netweaver, Classic, Classic_Unicode, Soap, or Jco", args.getValue("ConnectionType"));
				}

				sessionInfo.setConnectionMode(4);
			}
		}

		if (!StringUtil.isEmpty(args.getValue("timeout"))) {
			this.client.setSoapTimeout(StringUtil.readTimeout(args, "timeout", "sapops"));
		}

		if (!StringUtil.isEmpty(args.getValue("UseUnicodeRFC"))) {
			unicode = StringUtil.toBoolean(args.getValue("UseUnicodeRFC"), unicode);
		}

		if (!unicode) {
			this.client.processConfig("NonUnicodeMode=True");
		}

		// Firewall settings, then proxy settings, go through processConfig on this.client, which
		// must be set before these calls.
		this.applyFirewallSettings(args);
		this.applyProxySettings(args);
		// Each internalconfig value is passed verbatim to processConfig, in order, after the
		// built-in settings above.
		if (args.count("internalconfig") > 0) {
			int count = args.getParameters().count("internalconfig");

			for(int i = 0; i < count; ++i) {
				this.client.processConfig(args.getValueAt("internalconfig", i));
			}
		}

		sessionInfo.setClient(args.getValue("Client"));
		// When X509Certificate is given, the User and Password arguments are not read. Otherwise
		// both are copied even if empty.
		if (!StringUtil.isEmpty(args.getValue("X509Certificate"))) {
			this.client.processConfig("X509Cert=" + args.getValue("X509Certificate"));
		} else {
			sessionInfo.setUser(args.getValue("User"));
			sessionInfo.setPassword(args.getValue("Password"));
		}

		sessionInfo.setSystemNumber(StringUtil.toInt(args.getValue("SystemNumber"), 0));
		if (!StringUtil.isEmpty(args.getValue("GatewayHost"))) {
			sessionInfo.setGatewayHost(args.getValue("GatewayHost"));
		}

		if (!StringUtil.isEmpty(args.getValue("GatewayService"))) {
			sessionInfo.setGatewayService(args.getValue("GatewayService"));
		}

		String serializationFormat = args.getValue("JCOSerializationFormat");
		if (!StringUtil.isEmpty(serializationFormat)) {
			sessionInfo.setSerializationFormat(serializationFormat);
		}

		boolean sncMode = false;
		if (!StringUtil.isEmpty(args.getValue("SNCMode"))) {
			sncMode = StringUtil.toBoolean(args.getValue("SNCMode"), false);
		}

		// SNC settings are sent only when SNCMode reads true, so the mode string is then
		// SncMode="true". Each optional SNC value is quoted and sent only if non-empty.
		if (sncMode) {
			this.client.processConfig("SncMode=\"" + sncMode + "\"");
			if (!StringUtil.isEmpty(args.getValue("SNCName"))) {
				this.client.processConfig("SncName=\"" + args.getValue("SNCName") + "\"");
			}

			if (!StringUtil.isEmpty(args.getValue("SNCQOP"))) {
				this.client.processConfig("SncQop=\"" + args.getValue("SNCQOP") + "\"");
			}

			if (!StringUtil.isEmpty(args.getValue("SNCPartnerName"))) {
				this.client.processConfig("SncPartnerName=\"" + args.getValue("SNCPartnerName") + "\"");
			}

			if (!StringUtil.isEmpty(args.getValue("SNCLibPath"))) {
				this.client.processConfig("SncLibPath=\"" + args.getValue("SNCLibPath") + "\"");
			}

			String sncSso = args.getValue("SNCSSO");
			if (!StringUtil.isEmpty(sncSso)) {
				this.client.processConfig("SncSSO=\"" + sncSso + "\"");
			}
		}

		// Endpoints are tried in priority order. A non-empty RFCUrl overrides any ConnectionType
		// mode with 3. Otherwise Host is used, with SAPEdition defaulting to onPremise and
		// CloudServerPort to 443. MessageServer is required only when both are empty.
		if (!StringUtil.isEmpty(args.getValue("RFCUrl"))) {
			sessionInfo.setRfcUrl(args.getValue("RFCUrl"));
			sessionInfo.setConnectionMode(3);
		} else if (!StringUtil.isEmpty(args.getValue("Host"))) {
			sessionInfo.setHost(args.getValue("Host"));
			this.client.processConfig("SAPEdition=\"" + StringUtil.defaultIfEmpty(args.getValue("SAPEdition"), "onPremise") + "\"");
			this.client.processConfig("CloudServerPort=\"" + StringUtil.defaultIfEmpty(args.getValue("CloudServerPort"), "443") + "\"");

			try {
				// A connect failure becomes SapConnectionException carrying the described error.
				// The message asking for IntType is replaced with advice to set EndianType, the
				// argument that sends IntType above.
				this.client.connect();
			} catch (Exception e) {
				String message = StringUtil.describeError(e);
				if (message.contains("please set the IntType config manually")) {
					message = "Unable to determine the EndianType for the server. Please set the EndianType connection property manaully.";
				}

				throw new SapConnectionException(message);
			}
		} else {
			// With none of RFCUrl, Host or MessageServer present, nothing is connected or
			// registered and an error is thrown.
			if (StringUtil.isEmpty(args.getValue("MessageServer"))) {
				throw ExceptionWrapper.create("The Host, MessageServer, or RFCURL must be specified.");
			}

			this.client.processConfig("MessageServer=\"" + args.getValue("MessageServer") + "\"");
			this.client.processConfig("JcoType=B");
			if (!StringUtil.isEmpty(args.getValue("MessageServerService"))) {
				this.client.processConfig("MessageServerService=\"" + args.getValue("MessageServerService") + "\"");
			}

			String systemId = args.getValue("SystemId");
			if (!StringUtil.isEmpty(systemId)) {
				this.client.processConfig("SystemID=\"" + systemId + "\"");
			}

			String group = args.getValue("Group");
			if (!StringUtil.isEmpty(group)) {
				this.client.processConfig("Group=\"" + group + "\"");
			}

			try {
				this.client.connect();
			} catch (Exception e) {
				String message = StringUtil.describeError(e);
				if (message.contains("please set the IntType config manually")) {
					message = "Unable to determine the EndianType for the server. Please set the EndianType connection property manaully.";
				}

				throw new SapConnectionException(message);
			}
		}

		// The client is registered only after setup succeeds. The reuse path above returns without
		// registering again.
		ClientRegistry.register(this.connection, this.client);
		return this.client;
	}

	/**
	 * Builds the default client type with this provider as its owner.
	 */
	protected StreamQuery connect(FunctionArguments args) throws ConversionException {
		return this.createClient(args, ClientType.DEFAULT_CLIENT, this);
	}

	/**
	 * Proxy settings apply only when proxy_auto is not true and proxy_server is non-empty.
	 * proxy_authscheme is matched case-insensitively: basic gives 0, digest 1, none 3 and ntlm 4.
	 * Any other value sends no scheme.
	 */
	protected void applyProxySettings(FunctionArguments args) throws ConversionException {
		boolean proxyAuto = StringUtil.toBoolean(args.getValue("proxy_auto"), false);
		String proxyServer = args.getValue("proxy_server");
		if (!proxyAuto && !StringUtil.isEmpty(proxyServer)) {
			String authScheme = args.getValue("proxy_authscheme");
			if (!StringUtil.isEmpty(authScheme)) {
				if (authScheme.toLowerCase().equals("basic")) {
					this.client.processConfig("ProxyAuthScheme=0");
				} else if (authScheme.toLowerCase().equals("digest")) {
					this.client.processConfig("ProxyAuthScheme=1");
				} else if (authScheme.toLowerCase().equals("none")) {
					this.client.processConfig("ProxyAuthScheme=3");
				} else if (authScheme.toLowerCase().equals("ntlm")) {
					this.client.processConfig("ProxyAuthScheme=4");
				}
			}

			this.client.processConfig("ProxyServer=" + proxyServer);
			this.client.processConfig("ProxyPort=" + args.getValue("proxy_port"));
			String proxyUser = args.getValue("proxy_user");
			// The proxy password is sent only together with a non-empty proxy_user.
			if (!StringUtil.isEmpty(proxyUser)) {
				this.client.processConfig("ProxyUser=" + proxyUser);
				this.client.processConfig("ProxyPassword=" + args.getValue("proxy_password"));
			}

			String authToken = args.getValue("proxy_authtoken");
			if (!StringUtil.isEmpty(authToken)) {
				this.client.processConfig("ProxyAuthorization=" + authToken);
			}

		}
	}

	/**
	 * Firewall settings apply only with a non-empty firewall_server. firewall_type is matched
	 * case-insensitively: none gives 0, tunnel 1, socks4 2 and socks5 3, and other values send no
	 * type. The password is sent only with a non-empty firewall_user.
	 */
	protected void applyFirewallSettings(FunctionArguments args) throws ConversionException {
		String firewallServer = args.getValue("firewall_server");
		if (!StringUtil.isEmpty(firewallServer)) {
			String firewallType = args.getValue("firewall_type");
			if (!StringUtil.isEmpty(firewallType)) {
				if (firewallType.toLowerCase().equals("none")) {
					this.client.processConfig("FirewallType=0");
				} else if (firewallType.toLowerCase().equals("tunnel")) {
					this.client.processConfig("FirewallType=1");
				} else if (firewallType.toLowerCase().equals("socks4")) {
					this.client.processConfig("FirewallType=2");
				} else if (firewallType.toLowerCase().equals("socks5")) {
					this.client.processConfig("FirewallType=3");
				}
			}

			this.client.processConfig("FirewallHost=" + firewallServer);
			this.client.processConfig("FirewallPort=" + args.getValue("firewall_port"));
			String firewallUser = args.getValue("firewall_user");
			if (!StringUtil.isEmpty(firewallUser)) {
				this.client.processConfig("FirewallUser=" + firewallUser);
				this.client.processConfig("FirewallPassword=" + args.getValue("firewall_password"));
			}

		}
	}

	/**
	 * A status event marks the provider as errored and keeps only the latest code and message.
	 * createClient resets only the flag.
	 */
	@Override
	public void onStatus(int code, String message) {
		this.errored = true;
		this.errorCode = code;
		this.errorMessage = message;
	}

	@Override
	public void onLogMessage(String message) {
		// Trace messages are logged only when a logger is present and the log level is 2 or
		// higher.
		if (this.logger != null && this.logLevel >= 2) {
			this.logger.log(2, MessageKeys.SAP_TRACE, message);
		}

	}

	/**
	 * Client byte events are routed to the protected hooks, so subclasses override onData,
	 * onIndexedData or onNamedData to handle data.
	 */
	@Override
	public void onBytes(String name, byte[] data) {
		this.onData(name, data);
	}

	@Override
	public void onData(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
	}

	@Override
	public void onMessage(String message) {
		// Each status message is tagged with the connection's name, so it needs the connection set
		// by createClient.
		LogHelper.logStatus(this.logger, MessageKeys.SAP_STATUS, this.connection.getName(), message);
	}

	@Override
	public void onIndexedBytes(String name, int index, int length, byte[] data) {
		// The length argument is dropped here and in the tagged form below; hooks see only the
		// byte array.
		this.onIndexedData(name, index, data);
	}

	@Override
	public void onTaggedBytes(String name, String field, int index, int length, byte[] data) {
		this.onNamedData(name, field, index, data);
	}

	protected void onNamedData(String name, String field, int index, byte[] data) {
	}

	protected void onIndexedData(String name, int index, byte[] data) {
	}

	protected void onData(String name, byte[] data) {
	}

	/**
	 * Gives the attribute key for a connection's transaction: a connection named ERP1 gives
	 * SAPTransaction_ERP1, and null gives SAPTransaction.
	 */
	protected String transactionKey(Connection2 connection) {
		return connection != null?"SAPTransaction_" + connection.getName():"SAPTransaction";
	}

	/**
	 * True only for a non-null connection whose attributes hold a non-null value under
	 * transactionKey.
	 */
	protected boolean hasTransaction(Connection2 connection) {
		if (connection != null) {
			TransactionRegistry attributes = connection.getAttributes();
			String key = this.transactionKey(connection);
			if(attributes != null && attributes.get(key) != null){
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the client of the transaction stored under transactionKey. It returns null when
	 * there are no attributes or no transaction, and createClient then builds a new client.
	 */
	private StreamQuery findClient(Connection2 connection) {
		TransactionRegistry attributes = connection.getAttributes();
		Transaction transaction = null;
		if(attributes != null) {
			transaction = (Transaction)attributes.get(this.transactionKey(connection));
		}

		return transaction != null?transaction.getClient():null;
	}
}
