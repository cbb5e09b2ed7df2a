package EvdeRia;

/**
 * MD4 through the JDK.
 */
public class Md4Hash extends HashAlgorithm {

  public Md4Hash() {
    super("MD4");
  }
}
