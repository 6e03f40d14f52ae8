/*
 * Creates a RemoteProtocol for a protocol name, matched without regard to case. Only the MYSQL
 * name is served: a MysqlProtocol is configured, initialized and opened on the connection string
 * with a JdbcConnectionFactory.
 */
package CyvaRix;

class ProtocolFactory extends ProtocolProvider
{
    public static String MYSQL_NAME;
    public static String TDS_NAME;
    
    @Override
    public RemoteProtocol createProtocol(final String connectionString, final String protocolName, final ProtocolSettings settings) throws ConversionException {
        if (protocolName.equalsIgnoreCase(ProtocolFactory.MYSQL_NAME)) {
            RemoteProtocol protocol = new MysqlProtocol();
            ((MysqlProtocol)protocol).configure(settings);
            ((MysqlProtocol)protocol).initialize();
            protocol.open(connectionString, new JdbcConnectionFactory());
            return protocol;
        }
        // Any other name, TDS included, ends in an error built by ErrorFactory that names the
        // requested protocol. A null name has already thrown NullPointerException at the
        // comparison.
        throw ErrorFactory.create("", ErrorFactory.format("The {0} protocol is not supported in this version of {1}.", new Object[] { protocolName, protocolName + " Remoting JDBC" }), new Object[0]);
    }
    
    static {
        ProtocolFactory.MYSQL_NAME = "MYSQL";
        ProtocolFactory.TDS_NAME = "TDS";
    }
}
