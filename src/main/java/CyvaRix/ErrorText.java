package CyvaRix;

// The message of an exception as a client is told it.
public final class ErrorText {
    private ErrorText() {
    }

    public static String of(Exception e) {
        return StringUtil.describeError(e);
    }
}
