package CyvaRix;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

// The JDBC driver: jdbc:sap: followed by the connection string (Name=value;...). Properties given to
// connect are added to the string.
public class SapDriver implements Driver {
    public static final String PREFIX = "jdbc:sap:";

    static {
        try {
            DriverManager.registerDriver(new SapDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        StringBuilder connectionString = new StringBuilder(url.substring(PREFIX.length()));
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                connectionString.append(';').append(name).append("='")
                        .append(info.getProperty(name).replace("'", "''")).append('\'');
            }
        }
        try {
            Connection2 conn = (Connection2) ConnectionManager.getInstance().open(getClass().getName(),
                    ConnectionStringBuilder.build(connectionString.toString()));
            conn.connect();
            return JdbcProxy.connection(conn, url);
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    // The properties of the catalog, with the values of the URL and info, else their defaults.
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        java.util.Map<String, String> given = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (acceptsURL(url)) {
            given.putAll(PropertiesParser.parse(url.substring(PREFIX.length())));
        }
        if (info != null) {
            info.stringPropertyNames().forEach(n -> given.put(n, info.getProperty(n)));
        }
        return ConnectionPropertyMetadata2.instance.getPropertyInfo(given);
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger is not supported.");
    }
}
