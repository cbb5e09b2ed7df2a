package MiteRex;

import java.security.MessageDigest;

/**
 * HmacCore is a HMAC message authentication helper.
 * 
 */

public class HmacCore {
  /**
   * Computes an authentication code.
   * @param md MessageDigest
   * @param k_ipad byte[] the 64-byte padded key
   * @param text byte[]
   * @return byte[]
   */
  public static byte[] hmac(MessageDigest md, byte[] k_ipad, byte[] text) {
    byte[] ipad = new byte[64];
    // 64 is the MD5 block size, so k_ipad must hold at least 64 bytes. 0x36 and 0x5c are the HMAC
    // inner and outer pad bytes.
    for(int i = 0; i < 64; i++) ipad[i] = (byte)(k_ipad[i] ^ 0x36);
    byte[] opad = new byte[64];
    for(int i = 0; i < 64; i++) opad[i] = (byte)(k_ipad[i] ^ 0x5c);
    
    // Create inner string (L1).
    byte[] l1 = new byte[64 + text.length];
    System.arraycopy(ipad, 0, l1, 0, 64);
    System.arraycopy(text, 0, l1, 64, text.length);
    // Inner hash = H((key ^ 0x36) || text).
    byte[] innerHash = md.digest(l1);
    
    // Combine inner hash with the outer padding (L2).
    byte[] l2 = new byte[64 + innerHash.length];
    // Outer hash = H((key ^ 0x5c) || inner hash). This is the returned code.
    System.arraycopy(opad, 0, l2, 0, 64);
    System.arraycopy(innerHash, 0, l2, 64, innerHash.length);
    
    // Return signature.
    return md.digest(l2);
  }
  
  /**
   * Pads the key to 64 bytes, hashing it first if it is longer.
   * @param md MessageDigest
   * @param key byte[]
   * @return byte[]
   */
  public static byte[] prepareKey(MessageDigest md, byte[] key) throws ControlException {
    byte[] padded;
    // Only keys longer than 64 bytes are hashed; with MD5 that gives 16 bytes followed by 48
    // zeros. A 10-byte key is followed by 54 zeros.
    if(key.length > 64) {
      // Hash long keys, then pad the hash to the block size.
      byte[] hashed = md.digest(key);
      padded = new byte[64];
      System.arraycopy(hashed, 0, padded, 0, Math.min(hashed.length, 64));
    }
    else {
      padded = new byte[64];
      System.arraycopy(key, 0, padded, 0, key.length);
    }
    return padded;
  }
}
