package EvnoTo;

/** HMAC-MD5, from javax.crypto. */
public class HmacMd5 extends HashBase {

  public HmacMd5() throws CryptoException {
    super("MD5", null);
  }
}
