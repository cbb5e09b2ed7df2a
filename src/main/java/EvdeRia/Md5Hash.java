package EvdeRia;

/**
 * MD5 through the JDK.
 */
public class Md5Hash extends HashAlgorithm {

  public Md5Hash() {
    super("MD5");
  }
}
