package CyvaRix;

// The user of a session and the host it connected from.
public class LoginUser {
    String name;
    String host;

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }
}
