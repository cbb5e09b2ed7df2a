/*
 * Wraps a ControlException, keeping its message and error code, and sets the cause to the first
 * link in its cause chain that is not a ControlException, or null.
 */
package teltetix;

import MiteRex.ControlException;

public class TelteTixException extends Exception {
  private int errorCode;

  private static Throwable getRootCause(Throwable throwable) {
    Throwable rootCause = throwable;
    while ((rootCause != null) & (rootCause instanceof ControlException)) {
      rootCause = rootCause.getCause();
    }
    return rootCause;
  }

  public TelteTixException(ControlException wrappedException) {
    super(wrappedException.getMessage(), getRootCause(wrappedException));
    errorCode = wrappedException.errorCode;
  }

  public int getCode() {
    return errorCode;
  }
}
