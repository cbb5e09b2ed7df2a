/*
 * Unchecked exception carrying a numeric error code; every constructor ends in the (Throwable,
 * int, String) one, which passes the description and cause to RuntimeException and stores the
 * code. Wrapping an SnmpException copies its code and message, while any other throwable gets
 * ERROR_SYSTEM and a "System error: " prefix.
 */
package EvdeRia;

public class SnmpException extends java.lang.RuntimeException {
  
  public static String messageOf(Throwable t) {
    return t.getMessage();
  }
  
  public static int codeOf(Throwable t) {
    return codeFrom(t);
  }
  
  private static int codeFrom(Throwable t) {
    if (t instanceof SnmpException) {
      return ((SnmpException) t).errorCode;
    }
    return ERROR_SYSTEM;
  }

  private static String describe(Throwable t) {
    if (t instanceof SnmpException) {
      return ((SnmpException) t).getMessage();
    }
    return "System error: " + messageOf(t);
  }
  
  public static final int CODE_UNKNOWN = -1;

  public int errorCode = 0;

  public static final int CODE_OK = 0;
  public static final int ERROR_GENERIC = 699;
  public static final int ERROR_SYSTEM = 700;
  
  public SnmpException(int errorCode, String description) {
    this(null, errorCode, description);
  }
  
  public SnmpException(String description) {
    // A description alone gives code 0 (CODE_OK).
    this(CODE_OK, description);
  }

  public SnmpException(Throwable t, String description) {
    this(t, codeFrom(t), description);
  }

  public SnmpException(Throwable t, int errorCode, String description) {
    super(description, t);
    this.errorCode = errorCode;
  }
  
  public SnmpException(Throwable t) {
    this(t, describe(t));
  }
  
}
