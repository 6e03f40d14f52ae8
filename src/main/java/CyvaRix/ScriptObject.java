package CyvaRix;

// A named scope of a script: its values by key, and its scopes.
public interface ScriptObject {
    ScriptObject getScope(String scope, boolean brackets);

    String getValue(String key, boolean brackets);

    void setValue(String key, String value);

    java.util.Vector getKeys(String scope, boolean brackets);
}
