package EvdeRia;

/**
 * HmacMD5 through the JDK.
 */
public class HmacMd5 extends KeyedHashAlgorithm {

  public HmacMd5() {
    super("HmacMD5");
  }
}
