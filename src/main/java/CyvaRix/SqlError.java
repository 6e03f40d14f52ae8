package CyvaRix;

// A MySQL error: its code, SQL state and message.
public final class SqlError {
    public static final SqlError GENERAL_ERROR = new SqlError(1105, "HY000", "Unknown error");
    public static final SqlError AUTH_ERROR = new SqlError(1045, "28000", "Access denied");
    public static final SqlError ACCESS_DENIED = new SqlError(1142, "42000", "Access denied");
    public static final SqlError CONNECTOR_ERROR = new SqlError(1105, "HY000", "The driver failed");
    public static final SqlError UNKNOWN_DATABASE = new SqlError(1049, "42000", "Unknown database");
    public static final SqlError SYNTAX_ERROR = new SqlError(1064, "42000", "Syntax error");
    public static final SqlError NOT_SUPPORTED = new SqlError(1235, "42000", "Not supported");

    private final int code;
    private final String state;
    private final String message;

    public SqlError(int code, String state, String message) {
        this.code = code;
        this.state = state;
        this.message = message;
    }

    public SqlError withMessage(String message) {
        return new SqlError(code, state, message);
    }

    public int getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    // The error a command's exception is reported with: an unknown database, a statement the server doesn't
    // take, an error of the SQL text (what the parser says), else a general error.
    public static SqlError fromException(Exception e) {
        String text = ErrorText.of(e);
        if (text.startsWith("Unknown database")) {
            return UNKNOWN_DATABASE.withMessage(text);
        }
        if (e instanceof UnsupportedQueryException) {
            return NOT_SUPPORTED.withMessage(text);
        }
        if (e instanceof QueryException && e.getCause() == null) {
            return SYNTAX_ERROR.withMessage(text);
        }
        return GENERAL_ERROR.withMessage(text);
    }
}
