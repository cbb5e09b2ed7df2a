package MiteRex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One direction of a block cipher with its key, IV, mode and padding, handed on to javax.crypto.
 * Cipher modes: 2 ECB, else (1) CBC. Padding modes: 1 none, else (2) PKCS#5/7.
 */
public class BlockTransform {
  public static final int MODE_CBC = 1;
  public static final int MODE_ECB = 2;
  public static final int PADDING_NONE = 1;
  public static final int PADDING_PKCS7 = 2;
  private final Cipher cipher;

  public BlockTransform(String algorithm, byte[] key, byte[] iv, int cipherMode, int paddingMode, boolean encrypt) throws DigestException {
    boolean ecb = cipherMode == MODE_ECB;
    if (algorithm.equals("DESede") && key.length == 16) { // two-key triple DES: k1 k2 k1
      byte[] k = new byte[24];
      System.arraycopy(key, 0, k, 0, 16);
      System.arraycopy(key, 0, k, 16, 8);
      key = k;
    }
    try {
      cipher = Cipher.getInstance(algorithm + (ecb ? "/ECB/" : "/CBC/") + (paddingMode == PADDING_NONE ? "NoPadding" : "PKCS5Padding"));
      int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
      if (ecb) {
        cipher.init(mode, new SecretKeySpec(key, algorithm));
      } else {
        cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
      }
    } catch (GeneralSecurityException e) {
      throw new DigestException(algorithm + ": " + e.getMessage());
    }
  }

  /** Transforms length bytes into output; returns the number of bytes written. */
  public int encrypt(byte[] input, int offset, int length, byte[] output, int outputOffset) throws DigestException {
    try {
      return cipher.update(input, offset, length, output, outputOffset);
    } catch (GeneralSecurityException e) {
      throw new DigestException(e.getMessage());
    }
  }

  /** Transforms the last bytes (padding them when padding is on). */
  public byte[] process(byte[] input, int offset, int length) throws DigestException {
    try {
      return cipher.doFinal(input, offset, length);
    } catch (GeneralSecurityException e) {
      throw new DigestException(e.getMessage());
    }
  }
}
