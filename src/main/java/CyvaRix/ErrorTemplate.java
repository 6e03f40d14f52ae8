package CyvaRix;

/** A message template with its arguments: ErrorTemplate.of(text, args).code(n).build(). */
public final class ErrorTemplate {
  private final ErrorMessage.Builder builder = new ErrorMessage.Builder();

  private ErrorTemplate() {
  }

  public static ErrorTemplate of(String template, Object... args) {
    ErrorTemplate t = new ErrorTemplate();
    t.builder.setMessage(template, args);
    return t;
  }

  public ErrorTemplate code(int code) {
    builder.setCode(code);
    return this;
  }

  public ErrorMessage build() {
    return builder.build();
  }
}
