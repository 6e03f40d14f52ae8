package CyvaRix;

import java.util.Vector;

public class RequestUtil
{
  public static void requireValue(FunctionArguments args, String argName)
    throws ConversionException
  {
    // Null or empty values both throw.
    String val = args.getValue(argName);
    if (StringUtil.isEmpty(val)) {
      ErrorMessage.Builder mfmt = new ErrorMessage.Builder();
      
      throw ErrorFactory.create(mfmt.setMessage("A value for [{0}] must be specified!", new Object[]{ argName }).build());
    }
  }
  
  public static String getTypeName(int typeID) {
    String typeName = "";
    
    // Unlisted IDs give "Unknown" rather than an error.
    switch (typeID) {
    case 9: 
      typeName = "Short"; break;
    case 10:  
      typeName = "Byte"; break;
    case 8:  
      typeName = "Integer"; break;
    case 7:  
      typeName = "Double"; break;
    case 40:  
      typeName = "BigInt"; break;
    case 0:  
      typeName = "Characters"; break;
    case 6:  
      typeName = "NumberCharacters"; break;
    case 30: 
      typeName = "XString"; break;
    case 1: 
      typeName = "Date"; break;
    case 3: 
      typeName = "Time"; break;
    case 51: 
      typeName = "UTCLong"; break;
    case 29: 
      typeName = "String"; break;
    case 2:  
      typeName = "PackedDecimal"; break;
    case 4: 
      typeName = "Binary"; break;
    case 17: 
      typeName = "Structure"; break;
    case 5: 
      typeName = "Table"; break;
    case 14: 
      typeName = "Null"; break;
    case 28: 
      typeName = "XMLData"; break;
    case 23: 
      typeName = "DecF16"; break;
    case 24: 
      typeName = "DecF34"; break;
    default: 
      typeName = "Unknown";
    }
    return typeName;
  }
  
  /**
   * Splits after spaces outside single quotes, and each word keeps its trailing space. "A 'B C' D"
   * gives "A ", "'B C' ", "D". An unmatched quote keeps the rest of the line as one word, and
   * words longer than 72 characters are cut into 72-character pieces.
   */
  public static Vector splitWords(String line) {
    boolean inText = false;
    Vector words = new Vector();
    
    char[] chars = line.toCharArray();
    StringBuilder sb = new StringBuilder();
    
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '\'') {
        inText = !inText;
      }
      sb.append(chars[i]);
      
      if ((chars[i] == ' ') && (!inText))
      {
        
        addChunks(sb.toString(), 72, words);
        sb.setLength(0);
      }
    }
    
    if (sb.length() > 0) {
      addChunks(sb.toString(), 72, words);
    }
    return words;
  }
  
  private static void addChunks(String line, int size, Vector v) {
    // Empty input adds nothing.
    if ((v == null) || (size <= 0) || (StringUtil.isEmpty(line))) {
      return;
    }
    int start = 0;
    int len = line.length();
    
    while (start < len) {
      int end = Math.min(start + size, len);
      v.add(line.substring(start, end));
      start = end;
    }
  }
  
  public static void setParameterValue(StreamQuery soapCon, String field, String value) throws ConversionException
  {
    setParameterValueChecked(soapCon, field, value, true);
  }
  
  public static void setParameterValueChecked(StreamQuery soapCon, String field, String value, boolean checkExistence) throws ConversionException
  {
    boolean paramFound = false;
    Vector params = soapCon.getRequestParams();
    
    // Only the first parameter with a matching name is set.
    for (int i = 0; i < params.size(); i++) {
      FunctionField ff = (FunctionField)params.elementAt(i);
      
      if (StringUtil.isEqual(ff.getName(), field)) {
        ff.setValue(value);
        paramFound = true;
        break;
      }
    }
    // A missing parameter is ignored unless checkExistence is true.
    if ((checkExistence) && (!paramFound)) {
      StringBuilder sb = new StringBuilder();
      sb.append("Parameter '");
      sb.append(field);
      sb.append("' not found in the RequestParameters collection.");
      
      throw ErrorFactory.create(new ErrorMessage(sb.toString()));
    }
  }
  
  public static void setEncodedParameterValue(StreamQuery soapCon, String field, String value, String encoding) throws ConversionException
  {
    boolean paramFound = false;
    Vector params = soapCon.getRequestParams();
    
    for (int i = 0; i < params.size(); i++) {
      FunctionField ff = (FunctionField)params.elementAt(i);
      
      if (StringUtil.isEqual(ff.getName(), field)) {
        byte[] encodedVal;
        // A null value becomes an empty byte array, and an empty encoding uses
        // StringUtil.getBytes. Unlike setParameterValueChecked, a missing parameter always throws.
        if (value == null) {
          encodedVal = new byte[0];
        } else if (StringUtil.isEmpty(encoding)) {
          encodedVal = StringUtil.getBytes(value);
        } else
          encodedVal = StringUtil.encode(value, encoding);
        ff.setBytes(encodedVal, encodedVal.length);
        paramFound = true;
        break;
      }
    }
    
    if (!paramFound) {
      StringBuilder sb = new StringBuilder();
      sb.append("Parameter '");
      sb.append(field);
      sb.append("' not found in the RequestParameters collection.");
      
      throw ErrorFactory.create(new ErrorMessage(sb.toString()));
    }
  }
  
  public static String joinWithSeparator(String[] source, String separator)
  {
    StringBuilder sb = new StringBuilder();
    
    // The separator goes only between items, and an empty array gives "".
    for (int i = 0; i < source.length; i++) {
      sb.append(source[i]);
      
      if (i < source.length - 1)
        sb.append(separator);
    }
    return sb.toString();
  }
  
  /**
   * trim only decides whether blank text becomes null; the returned text is never trimmed. text
   * must be non-null when trim is true.
   */
  public static String nullIfBlank(String text, boolean trim) throws ConversionException {
    String lcl_text = text;
    if (!trim)
      return lcl_text;
    if (StringUtil.isEmpty(text.trim()))
      lcl_text = null;
    return lcl_text;
  }
  public static String decodeToText(byte[] xml, String encoding, boolean trim) throws ConversionException {
    String temp = "";
    // An empty encoding falls back to Decoder.decode.
    if (StringUtil.isEmpty(encoding))
      temp = Decoder.decode(xml);
    else {
      temp = StringUtil.decode(xml, encoding);
    }
    return nullIfBlank(temp, trim);
  }
}
