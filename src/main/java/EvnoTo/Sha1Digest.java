package EvnoTo;

/** SHA-1, from java.security. */
public class Sha1Digest extends HashAlgorithm.JdkHash {

  public Sha1Digest() {
    super("SHA-1");
  }
}
