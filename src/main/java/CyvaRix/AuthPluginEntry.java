package CyvaRix;

// An authentication method the server offers, by name.
public class AuthPluginEntry {
    private final String name;

    public AuthPluginEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object newInstance() {
        return new AuthPlugin(name);
    }
}
