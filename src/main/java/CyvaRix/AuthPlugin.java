package CyvaRix;

// The log-in of a session: the method used and the user with the client's host.
public class AuthPlugin {
    public final String name;
    public final LoginUser user = new LoginUser();

    public AuthPlugin(String name) {
        this.name = name;
    }

    public void setClientInfo(Object clientInfo) {
        user.host = String.valueOf(clientInfo);
    }
}
