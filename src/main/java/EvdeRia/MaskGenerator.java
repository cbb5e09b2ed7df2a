package EvdeRia;

import java.security.MessageDigest;

/**
 * MGF1 (RFC 8017) over SHA-1.
 */
public class MaskGenerator extends AlgorithmParam {

  public byte[] generateMask(byte[] seed, int length) throws CryptoException {
    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      byte[] mask = new byte[length];
      for (int counter = 0, pos = 0; pos < length; counter++) {
        sha1.update(seed);
        sha1.update(ByteUtils.intToBytes(counter));
        byte[] h = sha1.digest();
        int n = Math.min(h.length, length - pos);
        System.arraycopy(h, 0, mask, pos, n);
        pos += n;
      }
      return mask;
    } catch (Exception e) {
      throw new CryptoException("Could not generate mask: " + e.getMessage());
    }
  }
}
