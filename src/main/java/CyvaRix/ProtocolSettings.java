package CyvaRix;

import java.util.HashMap;
import java.util.Map;

// The remoting server's settings: the port on 127.0.0.1 (0: any free one), the user and password clients
// log in with, the log level, a database that all queries go to (none by default) and further options.
public class ProtocolSettings {
    public int port;
    public String user;
    public String password;
    public int logLevel = 1;
    public DbConnection linkedSchema;
    public final Map<String, String> options = new HashMap<>();

    public int getInt(String name, int defaultValue) {
        return StringUtil.toInt(options.get(name), defaultValue);
    }
}
