package CyvaRix;

/** Creates the exceptions the driver throws. */
public final class ErrorFactory {
  private ErrorFactory() {
  }

  public static QueryException create(ErrorMessage message) {
    return new QueryException(message);
  }

  public static QueryException wrap(Throwable cause) {
    return cause instanceof QueryException ? (QueryException) cause : new QueryException(cause);
  }

  /** The error with its cause kept. */
  public static QueryException wrap(Throwable cause, ErrorMessage message) {
    return new QueryException(message, cause);
  }

  /** The error of a part such as "Function": the message with its {0}, {1} ... filled. */
  public static QueryException create(String source, String message, Object[] args) {
    return new QueryException(new ErrorMessage(source + ": " + Messages.format(message, args)));
  }

  public static String format(String template, Object... args) {
    return Messages.format(template, args);
  }
}
