/*
 * An unchecked exception carrying an integer error code, plus static helpers that turn any
 * Throwable into a message or a code. The code comes from a ServiceException itself and is 700 for
 * any other throwable. The cause-only constructor reuses a ServiceException's message, and other
 * messages get the prefix "System error: ".
 */
package CyvaRix;

import java.net.UnknownHostException;

public class ServiceException extends RuntimeException {
  private int errorCode = 0;

  public static String messageOf(Throwable ex) {
    // For host x this gives "UnknownHostException - x".
    if (ex instanceof UnknownHostException) {
      return "UnknownHostException - " + ex.getMessage();
    }

    return ex.getMessage();
  }

  public static String trimmedMessageOf(Throwable ex, boolean trimBlankChars) {
    String text = messageOf(ex);

    // Only space, tab, CR and LF are stripped from both ends; all-blank text gives "", and a null
    // message stays null. Example: " \tfail\n" gives "fail".
    if (text != null && trimBlankChars) {
      int start = 0;
      int end = text.length()-1;
      while (start <= end && (text.charAt(start) == ' ' || text.charAt(start) == '\t' || text.charAt(start) == '\r' || text.charAt(start) == '\n'))
        start++;
      while (start <= end && (text.charAt(end) == ' ' || text.charAt(end) == '\t' || text.charAt(end) == '\r' || text.charAt(end) == '\n'))
        end--;

      if (start > end)
        return "";

      text = text.substring(start, end+1);
    }

    return text;
  }

  public static int errorCodeOf(Throwable ex) {
    return resolveErrorCode(ex);
  }

  private static int resolveErrorCode(Throwable ex) {
    if (ex instanceof ServiceException)
      return ((ServiceException)ex).getErrorCode();
    
    return 700;
  }

  private static String buildMessage(Throwable ex) {
    if (ex instanceof ServiceException)
      return ((ServiceException)ex).getMessage();
    
    return "System error: "+messageOf(ex);
  }

  public ServiceException(Throwable cause, int errorCode, String message) { 
    super(message, cause);
    this.errorCode = errorCode;
  }

  public ServiceException(int errorCode, String message) {
    this(null, errorCode, message);
  }

  /**
   * No cause and code 0.
   */
  public ServiceException(String message) {
    this(0, message);
  }

  /**
   * Wrapping an IOException gives code 700, while wrapping a ServiceException keeps its code.
   */
  public ServiceException(Throwable ex, String message) {
    this(ex, resolveErrorCode(ex), message);
  }

  public ServiceException(Throwable ex) {
    this(ex, buildMessage(ex));
  }

  public int getErrorCode() {
    return errorCode;
  }
  
}
