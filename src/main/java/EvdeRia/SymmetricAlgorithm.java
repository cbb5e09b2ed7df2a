package EvdeRia;

/**
 * A block cipher, named by its JDK Cipher algorithm.
 */
public abstract class SymmetricAlgorithm {

  public String jdkName;

  protected SymmetricAlgorithm(String jdkName) {
    this.jdkName = jdkName;
  }
}
