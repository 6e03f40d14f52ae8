package CyvaRix;

import java.util.Random;

// What the log-in of one connection uses: the scramble, the server's version, its databases, the check of
// the user and the settings.
public class ServerContext {
    public ScrambleGenerator scrambler;
    public Random randomSource;
    public String serverVersion;
    public ServerCatalog catalog;
    public MysqlProtocol authenticator;
    public ProtocolSettings settings;
    // The user the client logged in as (set by the handshake).
    public String userName;
}
