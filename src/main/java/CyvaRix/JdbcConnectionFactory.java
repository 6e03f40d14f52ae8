package CyvaRix;

/** Opens connections through the "MySql Remoting JDBC" driver entry. */
public class JdbcConnectionFactory implements ConnectionFactory {

	@Override
	public DbConnection connect(
			String connectionId,
            String optionsString,
			String configurationName,
			String logLevelString)
			throws Exception {

		if (StringUtil.isEmpty(optionsString)) {
			throw ErrorFactory.create(new ErrorMessage("The driver can't be empty."));
		}
		if (StringUtil.isEmpty(configurationName)) {
			throw ErrorFactory.create(
					new ErrorMessage("The connection string can't be empty."));
		}

		try {
			final Connection2 conn = (Connection2) ConnectionManager.getInstance().open("MySql Remoting JDBC", configurationName);
			final ConnectionMetaData impl = new ConnectionMetaData(conn, optionsString, configurationName);

			return impl;

		} catch (Exception ex) {
			throw ErrorFactory.wrap((Throwable) ex);
		}
	}
}
