package CyvaRix;

import java.sql.Types;

/**
 * MASK function
 * <p>
 * <code> MASK(value, mask_character, [start [, end]]) </code>
 * <p>
 * Description:
 * <p>
 * Replaces the characters of the string value with the mask character, leaving the first <code>start</code>
 * and the last <code>end</code> characters unchanged.
 * <p>
 * Example:
 * <p>
 * For example, if there is a ZipCode containing the value = 00000 and the mask character is "?", the masked zipcode reads ????? 
 */

public class MaskFunction extends BaseFunction {
  public MaskFunction() {
    super("MASK", Types.VARCHAR, 2, 4);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] operands) throws Exception {
    checkArgs(operands);
    
    // null inputs return null back
    if (isNull(operands[0]) || isNull(operands[1]))
      return null;
    
    String str = ValueConverter.asString(operands[0], null);
    if (StringUtil.isEmpty(str)) 
      return null;
    
    String maskIndicator = ValueConverter.asString(operands[1], null);
    if (StringUtil.isEmpty(maskIndicator))
      return null;
    
    // Exactly one character, so the masked result keeps the input length.
    if (maskIndicator.length() > 1) {
      throw ErrorFactory.create("Function", 
          ErrorFactory.format("The value for mask_character must be a single character"), new Object[0]);
    }
   
    int start = 0;
    if (operands.length > 2) {
      start = ValueConverter.toInt(operands[2], 0);

      if (start < 0) {
        throw ErrorFactory.create(
            "Function",
            Messages.format("You must provide a positive number for {0} index.", new Object[] {"start"}),
            new Object[0]);
      }
    }

    int end = 0;
    if (operands.length > 3) {
      end = ValueConverter.toInt(operands[3], 0);

      if (end < 0) {
        throw ErrorFactory.create(
            "Function",
            Messages.format("You must provide a positive number for {0} index.", new Object[] {"end"}),
            new Object[0]);
      }
    }

    // Example: MASK('1234567890', '*', 2, 3) masks 10 - 3 - 2 = 5 characters, giving "12*****890".
    int maskedSegmentLength = str.length() - end - start;
    
    // When start + end reaches the length there is nothing to mask. Returning here also keeps both
    // substrings below within range.
    if (maskedSegmentLength < 1) {
      // note that we cannot have negative masked segment length. 
      // otherwise, if we are getting a negative length, we return the original string as is.
      return str;
    }
    
    StringBuilder sb = new StringBuilder(str.substring(0, start));
    
    for (int i = 0; i < maskedSegmentLength; i++) {
      sb.append(maskIndicator);
    }
    
    if (end > 0) {
      sb.append(str.substring(str.length() - end));
    }

    return sb.toString();
  }


}
