package EvnoTo;

/** MD5, from java.security. */
public class Md5Digest extends HashAlgorithm.JdkHash {

  public Md5Digest() {
    super("MD5");
  }
}
