package CyvaRix;

/** The text, code and category of an error the driver reports. */
public final class ErrorMessage {
  private final ErrorCategory category;
  private final int code;
  private final String message;
  private final java.util.Map<String, String> properties = new java.util.HashMap<String, String>();

  public ErrorMessage(String message) {
    this(ErrorCategory.SQL, message);
  }

  public ErrorMessage(ErrorCategory category, String message) {
    this(category, 0, message);
  }

  ErrorMessage(ErrorCategory category, int code, String message) {
    this.category = category;
    this.code = code;
    this.message = message;
  }

  public ErrorCategory getCategory() {
    return category;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  /** A named detail of the error, e.g. "exception.code". */
  public String getProperty(String name) {
    return properties.get(name);
  }

  @Override
  public String toString() {
    return message;
  }

  public static final class Builder {
    private ErrorCategory category = ErrorCategory.SQL;
    private int code;
    private String message;
    private final java.util.Map<String, String> properties = new java.util.HashMap<String, String>();

    public Builder setCategory(ErrorCategory category) {
      this.category = category;
      return this;
    }

    public Builder setCode(int code) {
      this.code = code;
      return this;
    }

    public Builder setMessage(String template, Object... args) {
      this.message = Messages.format(template, args);
      return this;
    }

    public Builder setProperty(String name, String value) {
      properties.put(name, value);
      return this;
    }

    public ErrorMessage build() {
      ErrorMessage built = new ErrorMessage(category, code, message);
      built.properties.putAll(properties);
      return built;
    }
  }
}
