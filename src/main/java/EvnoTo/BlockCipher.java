package EvnoTo;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric block cipher of javax.crypto under its JCE name. Mode 1 is CBC and 2 ECB; padding 1
 * is PKCS #5 and 0 none.
 */
public class BlockCipher {

  public final String algorithm;
  public int mode = 1;
  public int padding = 1;
  private byte[] key;
  private byte[] iv;

  public BlockCipher(String jceAlgorithm) {
    this.algorithm = jceAlgorithm;
  }

  /** Sets key and IV; returns this cipher. */
  public BlockCipher init(byte[] key, byte[] iv) {
    this.key = key;
    this.iv = iv;
    return this;
  }

  private byte[] run(int op, byte[] data, int offset, int length) throws CryptoException {
    try {
      String transformation = algorithm + (mode == 2 ? "/ECB/" : "/CBC/") + (padding == 1 ? "PKCS5Padding" : "NoPadding");
      Cipher cipher = Cipher.getInstance(transformation);
      SecretKeySpec spec = new SecretKeySpec(key, algorithm);
      if (mode == 2) cipher.init(op, spec);
      else cipher.init(op, spec, new IvParameterSpec(iv));
      return cipher.doFinal(data, offset, length);
    } catch (Exception e) {
      throw new CryptoException(TelteTixException.messageOf(e), e);
    }
  }

  public byte[] encrypt(byte[] data, int offset, int length) throws CryptoException {
    return run(Cipher.ENCRYPT_MODE, data, offset, length);
  }

  public byte[] decrypt(byte[] data, int offset, int length) throws CryptoException {
    return run(Cipher.DECRYPT_MODE, data, offset, length);
  }
}
