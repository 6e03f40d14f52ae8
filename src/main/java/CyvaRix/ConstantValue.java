package CyvaRix;

import java.math.BigDecimal;

/** The value of an expression that reads no row: a boolean, number, text, or NULL. */
public final class ConstantValue {
  private static final ConstantValue NULL = new ConstantValue(ValueType.NULL, null);

  private final ValueType type;
  private final Object value;

  private ConstantValue(ValueType type, Object value) {
    this.type = type;
    this.value = value;
  }

  public static ConstantValue nullValue() {
    return NULL;
  }

  static ConstantValue of(Object value) {
    if (value == null)
      return NULL;
    return new ConstantValue(value instanceof Boolean ? ValueType.BOOLEAN : value instanceof BigDecimal ? ValueType.NUMBER
        : ValueType.STRING, value);
  }

  public ValueType getType() {
    return type;
  }

  Object getValue() {
    return value;
  }

  /** The boolean, or the default when the value is not one. */
  public boolean asBoolean(boolean defaultValue) {
    return type == ValueType.BOOLEAN ? (Boolean) value : defaultValue;
  }
}
