/*
 * Copies SAP connection settings from a connection's properties into an RFC iterator. After a
 * generic property pass and the connection id, each known setting is copied only when it is
 * non-empty, so an empty one leaves the iterator's existing value for that key untouched. Several
 * settings are written under a different key, and a few are normalised: a charset of default and
 * an endian type of AUTO are skipped, the classic connection types map to JCO, and an RFC URL
 * forces SOAP.
 */
package CyvaRix;

public class SapConnectionSetup {

	public static void applyConnectionParams(RfcIterator rfc, Connection2 conn) throws ConversionException {
		PropertiesParser.apply(rfc, conn);
		// Copied unconditionally, even when _userconnection is empty or null.
		rfc.set("connectionid", conn.get("_userconnection"));
		if (!StringUtil.isEmpty(conn.get("Client"))) {
			rfc.set("Client", conn.get("Client"));
		}
		if (!StringUtil.isEmpty(conn.get("user"))) {
			rfc.set("User", conn.get("user"));
		}
		if (!StringUtil.isEmpty(conn.get("password"))) {
			rfc.set("Password", conn.get("password"));
		}
		if (!StringUtil.isEmpty(conn.get("X509Certificate"))) {
			rfc.set("X509Certificate", conn.get("X509Certificate"));
		}
		if (!StringUtil.isEmpty(conn.get("Host"))) {
			rfc.set("Host", conn.get("Host"));
		}
		if (!StringUtil.isEmpty(conn.get("Destination"))) {
			rfc.set("Destination", conn.get("Destination"));
		}
		if (!StringUtil.isEmpty(conn.get("GatewayHost"))) {
			rfc.set("GatewayHost", conn.get("GatewayHost"));
		}
		if (!StringUtil.isEmpty(conn.get("GatewayService"))) {
			rfc.set("GatewayService", conn.get("GatewayService"));
		}
		if (!StringUtil.isEmpty(conn.get("SystemNumber"))) {
			rfc.set("SystemNumber", conn.get("SystemNumber"));
		}
		if (!StringUtil.isEmpty(conn.get("Group"))) {
			rfc.set("Group", conn.get("Group"));
		}
		if (!StringUtil.isEmpty(conn.get("MessageServer"))) {
			rfc.set("MessageServer", conn.get("MessageServer"));
		}
		if (!StringUtil.isEmpty(conn.get("MessageServerService"))) {
			rfc.set("MessageServerService", conn.get("MessageServerService"));
		}
		if (!StringUtil.isEmpty(conn.get("SystemID"))) {
			// The key is renamed here, SystemID becoming SystemId; the Snc settings below likewise
			// become SNC-prefixed keys.
			rfc.set("SystemId", conn.get("SystemID"));
		}
		if (!StringUtil.isEmpty(conn.get("SncMode"))) {
			rfc.set("SNCMode", conn.get("SncMode"));
		}
		if (!StringUtil.isEmpty(conn.get("SncName"))) {
			rfc.set("SNCName", conn.get("SncName"));
		}
		if (!StringUtil.isEmpty(conn.get("SncQop"))) {
			rfc.set("SNCQOP", conn.get("SncQop"));
		}
		if (!StringUtil.isEmpty(conn.get("SncPartnerName"))) {
			rfc.set("SNCPartnerName", conn.get("SncPartnerName"));
		}
		if (!StringUtil.isEmpty(conn.get("SncLibPath"))) {
			rfc.set("SNCLibPath", conn.get("SncLibPath"));
		}
		if (!StringUtil.isEmpty(conn.get("SncSSO"))) {
			rfc.set("SNCSSO", conn.get("SncSSO"));
		}
		// The value is lower-cased before comparing, so Default or DEFAULT is also skipped.
		if (!StringUtil.isEmpty(conn.get("Charset")) && !conn.get("Charset").toLowerCase().equals("default")) {
			rfc.set("charset", conn.get("Charset"));
		}
		if (!StringUtil.isEmpty(conn.get("ReadTableDelimiter"))) {
			// Stored under the key Delimiter.
			rfc.set("Delimiter", conn.get("ReadTableDelimiter"));
		}
		if (!StringUtil.isEmpty(conn.get("ConnectionType"))) {
			String t = conn.get("ConnectionType");
			// CLASSIC, CLASSIC_UNICODE and NETWEAVER, in any case, collapse to JCO; other values
			// pass through unchanged, and a missing type defaults to JCO.
			if (t.equalsIgnoreCase("CLASSIC") || t.equalsIgnoreCase("CLASSIC_UNICODE") || t.equalsIgnoreCase("NETWEAVER")) {
				t = "JCO";
			}
			rfc.set("ConnectionType", t);
		} else {
			rfc.set("ConnectionType", "JCO");
		}
		// AUTO in any case is not passed on.
		if (!StringUtil.isEmpty(conn.get("EndianType")) && !StringUtil.equalsIgnoreCase("AUTO", conn.get("EndianType"))) {
			rfc.set("EndianType", conn.get("EndianType"));
		}
		// This runs after the ConnectionType step, so a non-empty RFCUrl overrides it; for example
		// ConnectionType CLASSIC plus an RFCUrl ends as SOAP.
		if (!StringUtil.isEmpty(conn.get("RFCUrl"))) {
			rfc.set("RFCUrl", conn.get("RFCUrl"));
			rfc.set("ConnectionType", "SOAP");
		}
		if (!StringUtil.isEmpty(conn.get("Language"))) {
			rfc.set("Language", conn.get("Language"));
		}
		if (!StringUtil.isEmpty(conn.get("UseUnicodeRFC"))) {
			rfc.set("UseUnicodeRFC", conn.get("UseUnicodeRFC"));
		}
		if (!StringUtil.isEmpty(conn.get("LogSapData"))) {
			rfc.set("LogSapData", conn.get("LogSapData"));
		}
		if (!StringUtil.isEmpty(conn.get("WhitespaceToNull"))) {
			rfc.set("WhitespaceToNull", conn.get("WhitespaceToNull"));
		}
		if (!StringUtil.isEmpty(conn.get("BAPINameSeparator"))) {
			rfc.set("BAPINameSeparator", conn.get("BAPINameSeparator"));
		}
		if (!StringUtil.isEmpty(conn.get("SAPEdition"))) {
			rfc.set("SAPEdition", conn.get("SAPEdition"));
		}
		if (!StringUtil.isEmpty(conn.get("CloudServerPort"))) {
			rfc.set("CloudServerPort", conn.get("CloudServerPort"));
		}
		if (!StringUtil.isEmpty(conn.get("ReadTableFunction"))) {
			rfc.set("ReadTableFunction", conn.get("ReadTableFunction"));
		}
		if (!StringUtil.isEmpty(conn.get("CallBackProgramID"))) {
			rfc.set("CallBackProgramID", conn.get("CallBackProgramID"));
		}
		if (!StringUtil.isEmpty(conn.get("CallBackDestination"))) {
			rfc.set("CallBackDestination", conn.get("CallBackDestination"));
		}
		if (!StringUtil.isEmpty(conn.get("JCOSerializationFormat"))) {
			rfc.set("JCOSerializationFormat", conn.get("JCOSerializationFormat"));
		}
	}
}
