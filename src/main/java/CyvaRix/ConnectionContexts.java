package CyvaRix;

// The contexts the driver is used in, each with its connection hierarchy in /resources/<name without the _>.json:
// the JDBC driver and the MySQL remoting server.
public class ConnectionContexts {
    public static final String[] NAMES = { "_jdbc", "_mysql" };
}
