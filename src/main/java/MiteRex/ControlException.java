/*
 * Runtime exception that carries a numeric errorCode next to its message. Wrapping a
 * ControlException keeps its code and message. Wrapping any other throwable gives code 700 and
 * prefixes its message with "System error: ".
 */
package MiteRex;

public class ControlException extends RuntimeException {

  public static String messageOf(Throwable e) {return e.getMessage();}

  public int errorCode = 0;

  public ControlException(int errorCode, String errorMessage) {
    this(null,errorCode,errorMessage);
  }

  public ControlException(Throwable e) {
    this(e,codeOf(e),messageFor(e));
  }

  private static int codeOf(Throwable e) {
    if (e instanceof ControlException)
      return ((ControlException)e).errorCode;
    else
      return 700;
  }

  private static String messageFor(Throwable e) {
    if (e instanceof ControlException) {
      return ((ControlException)e).getMessage();
    }
    else {
      return "System error: " + messageOf(e);
    }
  }

  public ControlException(Throwable e, int errorCode, String errorMessage) {
    super(errorMessage,e);
    this.errorCode = errorCode;
  }

}
