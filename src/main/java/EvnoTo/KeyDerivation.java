package EvnoTo;

/** Generates a pseudorandom byte string of any desired length from a given seed.
 * <p>Each block of output is the hash of the seed followed by a four-byte big-endian
 * counter, starting at zero; the blocks are concatenated and cut to the requested length.</p>
 */
public class KeyDerivation extends KeyDerivationBase
{
  /**
   * The hash algorithm applied to the seed to generate the pseudorandom bytes. The default value is "SHA1".
   */
  public String hashAlgorithm = "SHA1";

  public void setHashAlgorithm(String value) throws Exception
  {
    if (value == null)
      throw new NullParameterException("value");

    this.hashAlgorithm = value;
  }

  public byte[] deriveKey(byte[] rgbSeed, int cbReturn) throws CryptoException
  {
    if (rgbSeed == null) throw new NullParameterException("rgbSeed");
    if (cbReturn < 0) throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");

    byte[] bytes = new byte[cbReturn];

    HashAlgorithm hashObj = HashAlgorithm.create(hashAlgorithm);

    byte[] ctrs = new byte[4];

    int ctr = 0;
    int len = CipherUtil.hashSizeBytes(hashObj);

    for (int i = 0; i < bytes.length; i += len, ctr++)
    {
      ctrs[0] = (byte)(ctr >> 24);
      ctrs[1] = (byte)(ctr >> 16);
      ctrs[2] = (byte)(ctr >> 8);
      ctrs[3] = (byte)(ctr);

      byte[] temp = new byte[CipherUtil.hashSizeBytes(hashObj)];
      hashObj.transformBlock(rgbSeed, 0, rgbSeed.length, temp, temp.length);
      hashObj.transformFinalBlock(ctrs, 0, 4);
      temp = CipherUtil.hashValue(hashObj);

      if (len <= bytes.length - i)
      {
        System.arraycopy(temp, 0, bytes, i, len);
      }
      else
      {
        System.arraycopy(temp, 0, bytes, i, bytes.length - i);
      }

      hashObj.initialize();
    }
    return bytes;
  }
}
