package CyvaRix;

// An exception as the server's log writes it: its message and where it was thrown.
public final class ErrorDetails {
    private ErrorDetails() {
    }

    public static String of(Exception e) {
        return ErrorText.of(e) + System.lineSeparator() + StringUtil.stackTrace(e);
    }
}
