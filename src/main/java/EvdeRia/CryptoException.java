package EvdeRia;

/**
 * A failure in the crypto provider classes (code 202).
 */
public class CryptoException extends SnmpException {

  public CryptoException(String description) {
    super(202, description);
  }
}
