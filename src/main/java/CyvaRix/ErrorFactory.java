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

  public static String format(String template, Object... args) {
    return Messages.format(template, args);
  }
}
