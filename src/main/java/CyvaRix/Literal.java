package CyvaRix;

/** A constant as written: 'text', 12.5, TRUE, NULL. */
public class Literal extends Expression {
  private static final Literal NULL = new Literal(ValueType.NULL, null);

  private final ValueType type;
  private final String value;

  public Literal(ValueType type, String value) {
    this.type = type;
    this.value = value;
  }

  private static final Literal TRUE = new Literal(ValueType.BOOLEAN, "TRUE");
  private static final Literal FALSE = new Literal(ValueType.BOOLEAN, "FALSE");

  public static Literal nullValue() {
    return NULL;
  }

  public static Literal trueValue() {
    return TRUE;
  }

  public static Literal falseValue() {
    return FALSE;
  }

  public ValueType getType() {
    return type;
  }

  /** The text of the value (a string without its quotes); null for NULL. */
  public String getValue() {
    return value;
  }

  /** The value's text; the default for NULL. */
  public String evaluate(String defaultValue) {
    return value == null ? defaultValue : value;
  }

  @Override
  public boolean isConstant() {
    return true;
  }
}
