package EvdeRia;

/**
 * A required parameter was null; the message names it.
 */
public class NullParameterException extends CryptoException {

  public NullParameterException(String name) {
    super("Parameter \"" + name + "\" cannot be null.");
  }
}
