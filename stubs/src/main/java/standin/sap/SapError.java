// Stand-in SAP system (not SAP code): an error the system answers with: a failed logon, an unknown function
// module (FU_NOT_FOUND), or an ABAP exception a function module raised (its key, with an optional text).
package standin.sap;

public class SapError extends Exception {
    public enum Kind { LOGON, NOT_FOUND, ABAP }

    private final Kind kind;
    private final String key;
    private final String text;

    public SapError(Kind kind, String key, String text) {
        super(text != null ? text : key);
        this.kind = kind;
        this.key = key;
        this.text = text;
    }

    public static SapError logon(String message) {
        return new SapError(Kind.LOGON, "RFC_ERROR_LOGON_FAILURE", message);
    }

    public static SapError notFound(String function) {
        return new SapError(Kind.NOT_FOUND, "FU_NOT_FOUND", "Function module \"" + function + "\" not found");
    }

    public static SapError abap(String key, String text) {
        return new SapError(Kind.ABAP, key, text);
    }

    public Kind getKind() {
        return kind;
    }

    public String getKey() {
        return key;
    }

    // The message text, or null when an ABAP exception was raised without one.
    public String getText() {
        return text;
    }
}
