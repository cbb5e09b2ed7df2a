package EvdeRia;

import java.security.MessageDigest;

/**
 * MD5 followed by SHA-1 of the same data (36 bytes), as TLS 1.0 signatures use.
 */
public class Md5Sha1Hash extends HashAlgorithm {

  public Md5Sha1Hash() {
    super("MD5");
  }

  public byte[] hashRange(byte[] data, int start, int count) throws CryptoException {
    byte[] md5 = super.hashRange(data, start, count);
    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      sha1.update(data, start, count);
      return new ByteAccumulator().append(md5).append(sha1.digest()).toByteArray();
    } catch (Exception e) {
      throw new CryptoException("SHA-1 is not available.");
    }
  }
}
