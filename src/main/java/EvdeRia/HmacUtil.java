package EvdeRia;

import java.security.MessageDigest;

/**
 * HMAC (RFC 2104) over a given MessageDigest with a 64-byte block.
 */
public class HmacUtil {

  public static byte[] compute(MessageDigest digest, byte[] key, byte[] data) throws SnmpException {
    if (digest == null) {
      throw new SnmpException(202, "Could not find the hash algorithm.");
    }
    if (key.length > 64) {
      key = digest.digest(key);
    }
    byte[] ipad = new byte[64];
    byte[] opad = new byte[64];
    for (int i = 0; i < 64; i++) {
      byte k = i < key.length ? key[i] : 0;
      ipad[i] = (byte) (k ^ 0x36);
      opad[i] = (byte) (k ^ 0x5c);
    }
    digest.reset();
    digest.update(ipad);
    byte[] inner = digest.digest(data);
    digest.update(opad);
    return digest.digest(inner);
  }
}
