/*
 * Checks that the driver and connection string are both non-empty, opens a connection through
 * ConnectionManager under a fixed driver entry name, and wraps it together with the driver and
 * connection string.
 */
package CyvaRix;

/** Opens connections through the "MySql Remoting JDBC" driver entry. */
public class JdbcConnectionFactory implements ConnectionFactory {

	@Override
	public DbConnection connect(
			String connectionId,
            String driver,
			String connectionString,
			String logLevel)
			throws Exception {

		if (StringUtil.isEmpty(driver)) {
			// Empty checks go through StringUtil.isEmpty and throw before any connection is tried.
			throw ErrorFactory.create(new ErrorMessage("The driver can't be empty."));
		}
		if (StringUtil.isEmpty(connectionString)) {
			throw ErrorFactory.create(
					new ErrorMessage("The connection string can't be empty."));
		}

		try {
			final Connection2 conn = (Connection2) ConnectionManager.getInstance().open("MySql Remoting JDBC", connectionString);
			return new ConnectionMetaData(conn, driver, connectionString);

		} catch (Exception ex) {
			throw ErrorFactory.wrap(ex);
		}
	}
}
