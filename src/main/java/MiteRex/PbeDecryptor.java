package MiteRex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** HMAC-SHA1 with a derived key: the MAC of a PKCS#12 file (java.security digest). */
public class PbeDecryptor extends HmacCore {
  private final MessageDigest digest;
  private final byte[] paddedKey;

  public PbeDecryptor(byte[] key) throws ControlException {
    try {
      digest = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException ex) {
      throw new ControlException(ex);
    }
    paddedKey = prepareKey(digest, key);
  }

  public byte[] process(byte[] data) {
    return hmac(digest, paddedKey, data);
  }
}
