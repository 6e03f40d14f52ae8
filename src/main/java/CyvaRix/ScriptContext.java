package CyvaRix;

// What a script runs with: its log and its session.
public class ScriptContext {
    public ScriptLogger logger;
    public SqlSession session;
}
