package EvnoTo;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC over the named hash (SHA1, MD5, ...), from javax.crypto. With no key, a random 64-byte key
 * is made.
 */
public class HashBase extends KeyedHashAlgorithm {

  private final String macName;
  private Mac mac;

  public HashBase(String hashName, byte[] key) throws CryptoException {
    macName = "Hmac" + hashName.toUpperCase().replace("-", "");
    setKey(key == null ? CipherUtil.randomBytes(64) : key);
  }

  public void reset() throws CryptoException {
    try {
      if (mac == null) {
        mac = Mac.getInstance(macName);
        hashSize = mac.getMacLength();
      }
      mac.init(new SecretKeySpec(key, macName));
    } catch (Exception e) {
      throw new CryptoException("Keyed hash algorithm " + macName + " is not supported.", e);
    }
  }

  public void hashCore(byte[] data, int offset, int count) {
    mac.update(data, offset, count);
  }

  public byte[] hashFinal() {
    return hashValue = mac.doFinal();
  }
}
