package EvdeRia;

/**
 * AES through the JDK.
 */
public class AesAlgorithm extends SymmetricAlgorithm {

  public AesAlgorithm() {
    super("AES");
  }
}
