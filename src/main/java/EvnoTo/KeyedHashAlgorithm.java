package EvnoTo;

/**
 * A hash that takes a key (a MAC).
 */
public abstract class KeyedHashAlgorithm extends HashAlgorithm {

  public byte[] key = null;

  public void setKey(byte[] key) throws CryptoException {
    this.key = key;
    reset();
  }
}
