package EvdeRia;

/**
 * An asymmetric algorithm with a key size and its legal ranges.
 */
public abstract class Archiver extends AsymmetricAlgorithm {

  public int keySize;
  public KeySizeRange[] legalKeySizes;
}
