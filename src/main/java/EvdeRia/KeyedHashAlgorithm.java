package EvdeRia;

/**
 * A keyed hash (HMAC), named by its JDK Mac algorithm.
 */
public abstract class KeyedHashAlgorithm {

  public String jdkName;

  protected KeyedHashAlgorithm(String jdkName) {
    this.jdkName = jdkName;
  }
}
