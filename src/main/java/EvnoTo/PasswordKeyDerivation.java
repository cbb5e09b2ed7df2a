package EvnoTo;

import java.security.MessageDigest;

/**
 * The key of a PEM or SSH key file from its password: MD5 blocks, each of the previous block, the
 * password and the first 8 bytes of salt (left out when no salt is used), as OpenSSL derives it.
 */
public class PasswordKeyDerivation {

  public String password = "";
  public byte[] salt = null;

  /** Fills key; iv, when given, gets the bytes that follow. */
  public void deriveKey(int unused, byte[] key, byte[] iv, boolean noSalt) throws Exception {
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    byte[] pass = StringUtil.toBytes(password);
    int need = key.length + (iv == null ? 0 : iv.length);
    byte[] out = new byte[need];
    byte[] block = new byte[0];
    for (int done = 0; done < need; ) {
      md5.update(block);
      md5.update(pass);
      if (!noSalt && salt != null) md5.update(salt, 0, Math.min(8, salt.length));
      block = md5.digest();
      int n = Math.min(block.length, need - done);
      System.arraycopy(block, 0, out, done, n);
      done += n;
    }
    System.arraycopy(out, 0, key, 0, key.length);
    if (iv != null) System.arraycopy(out, key.length, iv, 0, iv.length);
  }
}
