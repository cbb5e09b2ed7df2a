/*
 * Abstract base for DSA signers. getInstance maps the name "DSA" to a new DsaAlgorithm and throws
 * CryptoException for any other name, and the abstract methods fix the signing, verification and
 * parameter import and export calls an implementation supplies.
 */
package EvnoTo;

public abstract class DsaProvider extends SignerBase
{
  public static SignerBase getInstance() throws Exception
  {
    return getInstance("DSA");
  }

  public static SignerBase getInstance(String name) throws CryptoException
  {
    if (name.equals("DSA"))
    {
      return new DsaAlgorithm();
    }
    throw new CryptoException("DSA implementation " + name + " is not supported.");
  }

  public abstract byte[] sign(byte[] rgbHash) throws CryptoException;
  public abstract DsaKeyParams exportParams(boolean includePrivate) throws CryptoException;
  public abstract void importParams(DsaKeyParams params) throws CryptoException;
  public abstract boolean verifySignature(byte[] rgbHash, byte[] rgbSignature) throws CryptoException;
}
