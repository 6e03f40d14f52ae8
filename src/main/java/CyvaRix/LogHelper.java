package CyvaRix;

// Writes the status messages and warnings of a SAP session to the connection's log, naming the connection.
public final class LogHelper {
    private LogHelper() {
    }

    public static void logStatus(Logger2 logger, String category, String connectionId, String message) {
        if (logger == null || StringUtil.isEmpty(message)) {
            return;
        }
        logger.log(2, category, StringUtil.isEmpty(connectionId) ? message : "[" + connectionId + "] " + message);
    }
}
