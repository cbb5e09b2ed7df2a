package EvdeRia;

/**
 * A mask generation function for OAEP padding.
 */
public abstract class AlgorithmParam {

  public abstract byte[] generateMask(byte[] seed, int length) throws CryptoException;
}
