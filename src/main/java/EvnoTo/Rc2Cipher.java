/*
 * Static helpers that run RC2 in CBC mode with PKCS5 padding through the JCE Cipher, each building
 * a key from raw bytes and an RC2ParameterSpec of effective key bits and IV. encrypt and decrypt
 * handle whole arrays, and the stream methods pass data through 1 MB buffers and write the output
 * of doFinal last. encryptStream encrypts the rgbIV bytes ahead of the input, apart from bytIV,
 * which serves as the cipher IV, and feeds those same plaintext bytes to each non-null hash.
 */
package EvnoTo;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rc2Cipher
{
///////////////////////////////////////////////////////////////////////////////
// RC2 encryption/decryption methods
///////////////////////////////////////////////////////////////////////////////

public static byte[] encrypt(byte[] rgbData, byte[] rgbKey, byte[] rgbIV, int effectiveKeyBits) throws Exception
{
  Key secretKey = new SecretKeySpec(rgbKey, "RC2");

  Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");

  cipher.init(Cipher.ENCRYPT_MODE, secretKey, new RC2ParameterSpec(effectiveKeyBits, rgbIV));

  return cipher.doFinal(rgbData);
}

public static byte[] decrypt(byte[] rgbData, byte[] rgbKey, byte[] rgbIV, int effectiveKeyBits) throws Exception
{
  Key secretKey = new SecretKeySpec(rgbKey, "RC2");

  Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");

  cipher.init(Cipher.DECRYPT_MODE, secretKey, new RC2ParameterSpec(effectiveKeyBits, rgbIV));

  return cipher.doFinal(rgbData);
}

public static void encryptStream(byte[] rgbIV, InputStream in, OutputStream out, byte[] rgbKey, byte[] bytIV, int effectiveKeyBits,
                            HashAlgorithm[] hash) throws Exception
{
  Key secretKey = new SecretKeySpec(rgbKey, "RC2");

  Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");

  cipher.init(Cipher.ENCRYPT_MODE, secretKey, new RC2ParameterSpec(effectiveKeyBits, bytIV));

  // rgbIV is encrypted as the first plaintext and also starts each hash, so hash input matches the
  // encrypted plaintext.
  out.write(cipher.update(rgbIV));

  // Init hash
  for (int i = 0; i < hash.length; i++)
  {
    if (hash[i] != null)
    {
      hash[i].initialize();
      hash[i].transformBlock(rgbIV, 0, rgbIV.length, rgbIV, 0);
    }
  }

  byte buffer[] = new byte[1048576];
  int cbRead = 0;

  // The loop ends at the first read that returns zero or -1.
  while ((cbRead = in.read(buffer)) > 0)
  {
    out.write(cipher.update(buffer, 0, cbRead));

    // Continue hash
    for (int i = 0; i < hash.length; i++)
    {
      if (hash[i] != null)
      {
        hash[i].transformBlock(buffer, 0, cbRead, buffer, 0);
      }
    }
  }

  // doFinal pads and emits the last block; the hashes then finish with an empty final block, so
  // their values cover rgbIV plus all the input.
  out.write(cipher.doFinal());

  // Finish hash
  for (int i = 0; i < hash.length; i++)
  {
    if (hash[i] != null)
    {
      hash[i].transformFinalBlock(buffer, 0, 0);
    }
  }
}

public static void decryptStream(InputStream in, OutputStream out, byte[] rgbKey, byte[] rgbIV, int effectiveKeyBits) throws Exception
{
  Key secretKey = new SecretKeySpec(rgbKey, "RC2");

  Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");

  cipher.init(Cipher.DECRYPT_MODE, secretKey, new RC2ParameterSpec(effectiveKeyBits, rgbIV));
  
  byte buffer[] = new byte[1048576];
  int cbRead = 0;

  while ((cbRead = in.read(buffer)) > 0)
  {
    out.write(cipher.update(buffer, 0, cbRead));
  }

  // doFinal removes the PKCS5 padding and throws if the final block's padding is malformed, as
  // after a wrong key or IV.
  out.write(cipher.doFinal());
}

public static int getBlockSize(byte[] rgbKey, byte[] rgbIV, int effectiveKeyBits) throws Exception
{
  Key secretKey = new SecretKeySpec(rgbKey, "RC2");

  Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");

  cipher.init(Cipher.ENCRYPT_MODE, secretKey, new RC2ParameterSpec(effectiveKeyBits, rgbIV));

  // Returns the block size in bytes; the key and IV only serve to initialise the cipher.
  return cipher.getBlockSize();
}

}
