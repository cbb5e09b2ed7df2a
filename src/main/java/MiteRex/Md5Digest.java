package MiteRex;

/** The MD5 digest (java.security). */
public class Md5Digest extends HashAlgorithm {
  public Md5Digest() {
    super("MD5");
  }
}
