package CyvaRix;

// Starts the MySQL remoting server: RemotingServer <port> <driver connection string> <user> <password>.
// MySQL clients then log in on 127.0.0.1:<port> as <user> and query SAP through the driver.
public final class RemotingServer {
    private RemotingServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: RemotingServer <port> <connection string> <user> <password>");
            System.exit(2);
        }
        ProtocolSettings settings = new ProtocolSettings();
        settings.port = Integer.parseInt(args[0]);
        settings.user = args[2];
        settings.password = args[3];
        new ProtocolFactory().createProtocol(args[1], ProtocolFactory.MYSQL_NAME, settings);
        Thread.currentThread().join();
    }
}
