package EvdeRia;

/**
 * SHA-1 through the JDK.
 */
public class Sha1Hash extends HashAlgorithm {

  public Sha1Hash() {
    super("SHA-1");
  }
}
