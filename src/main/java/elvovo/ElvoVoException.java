package elvovo;

import EvnoTo.TelteTixException;

/**
 * The one checked exception of the secure components. It wraps the core's TelteTixException: the
 * message and error code are the core's, and the cause is the core exception's own cause when it
 * has one (the failure underneath), else the core exception.
 */
public class ElvoVoException extends Exception {
  private int errorCode;

  public ElvoVoException(TelteTixException wrappedException) {
    super(wrappedException.getMessage(),
        wrappedException.getCause() != null ? wrappedException.getCause() : wrappedException);
    errorCode = wrappedException.errorCode;
  }

  public int getCode() {
    return errorCode;
  }
}
