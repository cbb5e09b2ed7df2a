package EvdeRia;

/**
 * Base of the public-key algorithms the crypto provider hands out.
 */
public abstract class AsymmetricAlgorithm {

  public byte[] sign(byte[] rgb, Object hashNameOrObject) throws CryptoException {
    throw new CryptoException("Signing is not supported by this algorithm.");
  }
}
