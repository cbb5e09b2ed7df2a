package MiteRex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Implements HMAC message authentication using MD5.
 * 
 */

public class HmacMd5 extends HmacCore {

  public byte[] paddedKey;
  /**
   * Every computeHmac call reuses this one MessageDigest, which is not thread-safe.
   */
  public MessageDigest digest;

  /**
   * Constructor for HmacMd5.
   * @param key byte[]
   */
  public HmacMd5(byte[] key) throws ControlException {
    // Prepare MD5.
    try {
      digest = MessageDigest.getInstance("MD5");
    }
    catch(NoSuchAlgorithmException ex) {
      // A missing MD5 provider is reported as a ControlException.
      throw new ControlException(ex);
    }
    
    // Prepare key.
    paddedKey = prepareKey(digest, key);
  }
  
  /**
   * @param text byte[]
   * @return byte[]
   */
  public byte[] computeHmac(byte[] text) {
    return hmac(digest, paddedKey, text);
  }
}
