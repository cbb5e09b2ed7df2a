package EvnoTo;

/**
 * An exception carrying an error code in <code>errorCode</code>.
 * If the exception is caused by an underlying exception, then the
 * underlying is accessible by calling <code>getCause()</code>.
 */
public class TelteTixException extends RuntimeException {
  public static final int NO_ERROR_CODE = -1;
  public static final int SUCCESS = 0;
  
  public static final int SSL_ERROR = 699;
  public static final int SYSTEM_ERROR = 700;
  
  /**
   * Construct an exception with the specified message.
   * @param message	describes the cause of the exception
   */
  public TelteTixException(String message) {
    // Message-only exceptions carry SUCCESS (0), not NO_ERROR_CODE.
    this(SUCCESS, message);
  }  
  
  /**
   * This initializer runs before the chained constructor body, so the code assigned at line 631
   * always wins.
   */
  public int errorCode = SUCCESS;
  
  /**
   * Construct an exception with the specified error code, wrapped exception, and
   * message.
   * @param cause	the wrapped exception
   * @param code    the error code associated with the exception
   * @param message	describes the cause of the exception
   */
  public TelteTixException(Throwable cause, int code, String message) {
    super(message, cause);
    
    this.errorCode = code;
  }  
  
  /**
   * Construct an exception with the specified error code, message, and
   * no wrapped exception.
   * @param code	    the error code associated with the exception
   * @param message	describes the cause of the exception
   */
  public TelteTixException(int code, String message) {
    this(null, code, message);
  }  
  
  /**
   * Construct an exception with the specified wrapped exception and
   * message.
   * @param cause	the wrapped exception
   * @param message	describes the cause of the exception
   */
  public TelteTixException(Throwable cause, String message) {
    // The code is copied from an TelteTixException cause. Any other cause, including null, gives
    // SYSTEM_ERROR (700).
    this(cause, extractErrorCode(cause), message);
  }  

  /**
   * Construct an exception based on the specified wrapped exception.
   * The error code and message will come from the underlying exception.
   * @param cause	the wrapped exception
   */
  public TelteTixException(Throwable cause) {
    // Wrapping an TelteTixException keeps its code and message. For other causes, an IOException
    // with message "x" becomes code 700 with "System error: x", and a null message gives "System
    // error: null".
    this(cause, describeError(cause));
  }  

  private static int extractErrorCode(Throwable cause) {
    return (cause instanceof TelteTixException) ?
        ((TelteTixException)cause).errorCode : SYSTEM_ERROR;
  }
  
  private static String describeError(Throwable cause) {
    return (cause instanceof TelteTixException) ?
        ((TelteTixException)cause).getMessage() : "System error: " + messageOf(cause);
  }
  
  public static int errorCodeOf(Throwable t) {
    return extractErrorCode(t);
  }
  
  /**
   * A null t throws NullPointerException, so TelteTixException(Throwable) needs a non-null cause.
   */
  public static String messageOf(Throwable t) {
    return t.getMessage();
  }
}
