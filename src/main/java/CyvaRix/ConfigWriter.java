package CyvaRix;

// Writes the setup of a connected SAP Query client to the connection's log: where it connects and as whom,
// without passwords.
public class ConfigWriter {
    public static void apply(Connection2 connection, RfcLogger client) {
        Logger2 log = connection.getLogger();
        if (log != null) {
            log.log(3, MessageKeys.SAP_QUERY, "SAP Query client of " + connection.getName() + " connected: "
                            + client.describeConnection());
        }
    }
}
