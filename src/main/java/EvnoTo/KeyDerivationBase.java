/*
 * Declares deriveKey, which turns a seed into key bytes of a requested length.
 */
package EvnoTo;

public abstract class KeyDerivationBase
{
  public abstract byte[] deriveKey(byte[] seed, int length) throws CryptoException;
}
