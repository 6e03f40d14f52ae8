package CyvaRix;

// Writes a log line of a session: (session, group such as info/error/warning, text).
public interface ScriptLogger {
    void log(String session, String group, String text);
}
