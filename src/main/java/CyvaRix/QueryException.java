package CyvaRix;

/** An error in a SQL statement or in running it. */
public class QueryException extends RuntimeException {
  private final ErrorMessage error;

  public QueryException(ErrorMessage error) {
    super(error.getMessage());
    this.error = error;
  }

  public QueryException(ErrorMessage error, Throwable cause) {
    super(error.getMessage(), cause);
    this.error = error;
  }

  public QueryException(String message) {
    this(new ErrorMessage(message));
  }

  public QueryException(Throwable cause) {
    super(cause.getMessage(), cause);
    this.error = new ErrorMessage(cause.getMessage());
  }

  public ErrorMessage getError() {
    return error;
  }

  public int getCode() {
    return error.getCode();
  }
}
