package MiteRex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES (javax.crypto). */
public class DesCipher extends KeyValidator {
  public DesCipher() {
    this.keySizeRanges = new KeySizes[] {new KeySizes(64, 64, 64)};
    this.keySize = 64;
  }

  public BlockTransform makeEncryptor(byte[] key, byte[] iv) throws DigestException {
    return new BlockTransform("DES", key, iv, cipherMode, paddingMode, true);
  }

  public BlockTransform makeDecryptor(byte[] key, byte[] iv) throws DigestException {
    return new BlockTransform("DES", key, iv, cipherMode, paddingMode, false);
  }

  /** Encrypts one block held as two little-endian ints; key holds the 8 key bytes the same way. */
  public static void encrypt(int[] block, int[] key) {
    transform(block, key, Cipher.ENCRYPT_MODE);
  }

  public static void decrypt(int[] block, int[] key) {
    transform(block, key, Cipher.DECRYPT_MODE);
  }

  private static void transform(int[] block, int[] key, int mode) {
    try {
      Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
      c.init(mode, new SecretKeySpec(toBytes(key), "DES"));
      byte[] out = c.doFinal(toBytes(block));
      for (int i = 0; i < 2; i++) {
        block[i] = (out[4 * i] & 0xFF) | (out[4 * i + 1] & 0xFF) << 8 | (out[4 * i + 2] & 0xFF) << 16 | out[4 * i + 3] << 24;
      }
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  private static byte[] toBytes(int[] ints) {
    byte[] b = new byte[8];
    for (int i = 0; i < 8; i++) {
      b[i] = (byte) (ints[i / 4] >>> (8 * (i % 4)));
    }
    return b;
  }
}
