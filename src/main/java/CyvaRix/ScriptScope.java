package CyvaRix;

// A script object known by its name.
public abstract class ScriptScope implements ScriptObject {
    public String name;
}
