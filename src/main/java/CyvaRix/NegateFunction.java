package CyvaRix;

import java.math.BigDecimal;

/**
 * This class is used to negate the numeric value passed to it
 *
 */
public class NegateFunction extends BaseFunction {
  /**
   * Creates a new instance
   */
  public NegateFunction() {
    super("NEGATE", ARGUMENT_TYPE, 1, 1);
  }

  /**
   * Returns the negated value of the parameter value
   *
   *
   * @param xContext The execution context
   * @param rgParams The function parameters
   *
   * @return The result of the function
   *
   * @throws Exception If an error occurs
   */
  @Override
  public Object evaluate(EvalContext xContext, Object[] rgParams)
    throws Exception {
    checkArgs(rgParams);

    if(isNull(rgParams[0])) {
      return null;
    }

    if(rgParams[0] instanceof Short) {
      return 0 - ((Short)rgParams[0]).shortValue();
    }

    else if(rgParams[0] instanceof Integer) {
      return 0 - ((Integer)rgParams[0]).intValue();
    }

    else if(rgParams[0] instanceof Long) {
      return 0L - ((Long)rgParams[0]).longValue();
    }

    else if(rgParams[0] instanceof Double) {
      return 0.0 - ((Double)rgParams[0]).doubleValue();
    }

    else if(rgParams[0] instanceof Float) {
      return 0.0f - ((Float)rgParams[0]).floatValue();
    }
    else if(rgParams[0] instanceof BigDecimal) {
      BigDecimal bigDecimalParam = (BigDecimal)rgParams[0];
      BigDecimal bigDecimalZero = new BigDecimal("0");
      return bigDecimalZero.subtract(bigDecimalParam);
    }

    throw ErrorFactory.create(
      "Function",
      ErrorFactory.format("Invalid dataTypes for Function NEGATE."),
      new Object[0]);
  }
}
