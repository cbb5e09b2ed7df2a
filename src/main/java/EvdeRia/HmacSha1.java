package EvdeRia;

/**
 * HmacSHA1 through the JDK.
 */
public class HmacSha1 extends KeyedHashAlgorithm {

  public HmacSha1() {
    super("HmacSHA1");
  }
}
