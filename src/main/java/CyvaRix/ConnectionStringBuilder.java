/*
 * Turns a user connection string into a full one. A fixed table of defaults, keyed by lower-cased
 * property name, is overlaid with the properties PropertiesParser reads from the input. Every
 * non-empty result is then written back out as key=value pairs joined by ';'. Output keys are
 * always lower case, and their order follows Hashtable enumeration, not the order of the table
 * below or of the input.
 */
package CyvaRix;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder
{
	/**
	 * Throws whatever PropertiesParser.parse throws for the input; the default table is rebuilt on
	 * every call, so calls share no state.
	 */
	public static String build(String connectionString)
	throws Exception
	{
		StringBuilder sb = new StringBuilder();

		// Defaults
		Hashtable<String, String> defaults = new Hashtable<String, String>();
		// Each default key is lower-cased so that user keys, lower-cased the same way at the
		// overlay step, replace them whatever case the caller wrote.
		defaults.put("AutoCache".toLowerCase(),"False");
		defaults.put("BAPINameSeparator".toLowerCase(),"_");
		defaults.put("BrowsableSchemas".toLowerCase(),"");
		defaults.put("CacheConnection".toLowerCase(),"");
		defaults.put("CacheDriver".toLowerCase(),"");
		defaults.put("CacheLocation".toLowerCase(),"%APPDATA%\\ExampleVendor\\SAPERP Data Provider");
		defaults.put("CacheMetadata".toLowerCase(),"False");
		defaults.put("CacheTolerance".toLowerCase(),"600");
		defaults.put("CallBackDestination".toLowerCase(),"");
		defaults.put("CallBackProgramID".toLowerCase(),"");
		defaults.put("Charset".toLowerCase(),"UTF-8");
		defaults.put("CheckDecimalNotation".toLowerCase(),"False");
		defaults.put("ClearJCoCacheOnClose".toLowerCase(),"false");
		defaults.put("Client".toLowerCase(),"");
		defaults.put("CloudServerPort".toLowerCase(),"443");
		defaults.put("ConnectionLifeTime".toLowerCase(),"0");
		defaults.put("ConnectionScheme".toLowerCase(),"ApplicationServer");
		defaults.put("ConnectionType".toLowerCase(),"JCo");
		defaults.put("ConnectOnOpen".toLowerCase(),"False");
		defaults.put("CustomTableFilter".toLowerCase(),"");
		defaults.put("EndianType".toLowerCase(),"Auto");
		defaults.put("FirewallAutoDetect".toLowerCase(),"False");
		defaults.put("FirewallPassword".toLowerCase(),"");
		defaults.put("FirewallPort".toLowerCase(),"0");
		defaults.put("FirewallServer".toLowerCase(),"");
		defaults.put("FirewallType".toLowerCase(),"NONE");
		defaults.put("FirewallUser".toLowerCase(),"");
		defaults.put("GatewayHost".toLowerCase(),"");
		defaults.put("GatewayService".toLowerCase(),"");
		defaults.put("GenerateSchemaFiles".toLowerCase(),"Never");
		defaults.put("Group".toLowerCase(),"");
		defaults.put("Host".toLowerCase(),"");
		defaults.put("IncludeMetadataDescription".toLowerCase(),"Columns");
		defaults.put("InitialValueMode".toLowerCase(),"Null");
		defaults.put("JCOSerializationFormat".toLowerCase(),"rowBased");
		defaults.put("Language".toLowerCase(),"EN");
		defaults.put("Location".toLowerCase(),"");
		defaults.put("Logfile".toLowerCase(),"");
		defaults.put("LogModules".toLowerCase(),"");
		defaults.put("MapNUMCToVarchar".toLowerCase(),"true");
		defaults.put("MapRAWToVarchar".toLowerCase(),"false");
		defaults.put("MaxLogFileCount".toLowerCase(),"-1");
		defaults.put("MaxLogFileSize".toLowerCase(),"100MB");
		defaults.put("MaxRows".toLowerCase(),"-1");
		defaults.put("MessageServer".toLowerCase(),"");
		defaults.put("MessageServerService".toLowerCase(),"");
		defaults.put("Offline".toLowerCase(),"False");
		defaults.put("Other".toLowerCase(),"");
		defaults.put("Pagesize".toLowerCase(),"");
		defaults.put("PaginationScheme".toLowerCase(),"Default");
		defaults.put("Password".toLowerCase(),"");
		defaults.put("PoolIdleTimeout".toLowerCase(),"60");
		defaults.put("PoolMaxSize".toLowerCase(),"100");
		defaults.put("PoolMinSize".toLowerCase(),"1");
		defaults.put("PoolWaitTime".toLowerCase(),"60");
		defaults.put("ProxyAuthScheme".toLowerCase(),"BASIC");
		defaults.put("ProxyAutoDetect".toLowerCase(),"False");
		defaults.put("ProxyExceptions".toLowerCase(),"");
		defaults.put("ProxyPassword".toLowerCase(),"");
		defaults.put("ProxyPort".toLowerCase(),"80");
		defaults.put("ProxyServer".toLowerCase(),"");
		defaults.put("ProxySSLType".toLowerCase(),"AUTO");
		defaults.put("ProxyUser".toLowerCase(),"");
		defaults.put("PseudoColumns".toLowerCase(),"");
		defaults.put("QueryMode".toLowerCase(),"None");
		defaults.put("ReadMode".toLowerCase(),"default");
		defaults.put("ReadTableDelimiter".toLowerCase(),"");
		defaults.put("ReadTableFunction".toLowerCase(),"RFC_READ_TABLE");
		defaults.put("RFCURL".toLowerCase(),"");
		defaults.put("RTK".toLowerCase(),"");
		defaults.put("SAPEdition".toLowerCase(),"OnPremise");
		defaults.put("SNCLibPath".toLowerCase(),"");
		defaults.put("SNCMode".toLowerCase(),"false");
		defaults.put("SNCName".toLowerCase(),"");
		defaults.put("SNCPartnerName".toLowerCase(),"");
		defaults.put("SNCQop".toLowerCase(),"");
		defaults.put("SNCSSO".toLowerCase(),"1");
		defaults.put("SSLServerCert".toLowerCase(),"");
		defaults.put("StoredProcedureFilter".toLowerCase(),"BAPI*");
		defaults.put("SupportServerSideCount".toLowerCase(),"False");
		defaults.put("SystemId".toLowerCase(),"");
		defaults.put("SystemNumber".toLowerCase(),"0");
		defaults.put("TableMode".toLowerCase(),"TransparentApplication");
		defaults.put("Tables".toLowerCase(),"");
		defaults.put("TrimStrings".toLowerCase(),"TrimAll");
		defaults.put("UseConnectionPooling".toLowerCase(),"False");
		defaults.put("UseInternalNames".toLowerCase(),"false");
		defaults.put("UseLabels".toLowerCase(),"NONE");
		defaults.put("User".toLowerCase(),"");
		defaults.put("UserDefinedViews".toLowerCase(),"");
		defaults.put("UseSimpleNames".toLowerCase(),"False");
		defaults.put("UseUnicodeRFC".toLowerCase(),"true");
		defaults.put("Verbosity".toLowerCase(),"1");
		defaults.put("Views".toLowerCase(),"");
		defaults.put("WhitespaceToNull".toLowerCase(),"false");
		defaults.put("X509Certificate".toLowerCase(),"");

		// Non-defaults
		Hashtable<String, String> connectionSegments = PropertiesParser.parse(connectionString);
		// The overlay runs after all defaults are in place, so any key the caller gives wins; a
		// key not in the table is simply added and still emitted.
		for(Enumeration k = connectionSegments.keys(); k.hasMoreElements(); )
		{
			String key = (String)k.nextElement();
			String val = connectionSegments.get(key);

			// Two input keys that differ only in case collapse into one entry here, and whichever
			// the enumeration reaches last keeps its value.
			defaults.put(key.toLowerCase(), val);
		}

		// Build the connection string
		for(Enumeration k = defaults.keys(); k.hasMoreElements(); )
		{
			// Values are read back under the already lower-cased key, so no case conversion is
			// needed on output.
			String key = (String)k.nextElement();
			String val = defaults.get(key);

			// Empty values are skipped, so a caller who sets a property to an empty string removes
			// it from the output even when its default was non-empty, and defaults such as Host
			// that start empty stay out unless given.
			if (null == val || 0 == val.length())
			{
				continue;
			}

			// The separator goes before every pair but the first, so the result never starts with
			// ';'; with no non-empty values at all it is the empty string.
			if (sb.length() > 0)
			{
				sb.append(";");
			}
			// Example: the value a;b'c becomes 'a;b''c', and a value starting with a double quote
			// such as "x" becomes '"x"'; a plain value like UTF-8 is written as is.
			if (val.contains(";") || val.startsWith("'") || val.startsWith("\""))
			{
				// quoted as PropertiesParser reads it, so the value keeps its ';' and quotes
				val = "'" + val.replace("'", "''") + "'";
			}
			sb.append(key).append("=").append(val);
		}

		return sb.toString();
	}
}
