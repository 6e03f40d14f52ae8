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

  public static String format(String template, Object... args) {
    return Messages.format(template, args);
  }
}
