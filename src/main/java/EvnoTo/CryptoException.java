package EvnoTo;

/**
 * Failure of a cryptographic operation: bad parameters, keys or data.
 */
public class CryptoException extends Exception {

  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(String message, Throwable cause) {
    super(message, cause);
  }
}
