package EvnoTo;

/**
  Derives key material from a secret and a label by repeated hashing.
 */
public class DsaParameters
{
  /**
   The hash algorithm used to generate keys.
   */
  public String hashAlgorithm;
  /**
   The label used to generate keys.
   */
  public String label;
  /**
   The secret used to generate keys.
   */
  public byte[] secret;

  public DsaParameters()
  {
    // Defaults are MD5, an empty label and an empty secret.
    hashAlgorithm = "MD5";
    label = "";
    secret = new byte[0];
  }

  /**
   * Fills a and b with derived bytes, hashing each block once.
   * @throws CryptoException
   */
  public void deriveInto(byte[] a, byte[] b)
    throws CryptoException
  {
    deriveInto(1, a, b, false);
  }

  /**
   * @param count number of hash rounds per block
   * @param a byte[]
   * @param b byte[]
   * @throws CryptoException
   */
  public void deriveInto(int count, byte[] a, byte[] b)
    throws CryptoException
  {
    deriveInto(count, a, b, false);
  }

  /**
   * @param count number of hash rounds per block
   * @param a byte[]
   * @param b byte[]
   * @param bigEndian whether the previous block is hashed after the label
   * @throws CryptoException
   */
  public void deriveInto(int count, byte[] a, byte[] b, boolean bigEndian)
    throws CryptoException
  {
    int size = 0;
    if (a != null)
    {
      size += a.length;
    }
    if (b != null)
    {
      size += b.length;
    }
    // a takes the first bytes and b the ones right after. With MD5, 16 bytes for a plus 20 for b
    // need three 16-byte blocks, and the last 12 bytes are discarded.
    byte[] tmp = pHash(count, hashAlgorithm, label, secret, size, bigEndian);
    int ix = 0;
    if (a != null)
    {
      System.arraycopy(tmp, ix, a, 0, a.length);
      ix += a.length;
    }
    if (b != null)
    {
      System.arraycopy(tmp, ix, b, 0, b.length);
      ix += b.length;
    }
  }

  /**
   * @param count number of hash rounds per block
   * @param alg hash algorithm name
   * @param label_ label
   * @param secret_ secret
   * @param needed_bytes number of bytes to derive
   */
  public static byte[] pHash(int count, String alg, String label_, byte[] secret_,
                             int needed_bytes)
    throws CryptoException
  {
    return pHash(count, alg, label_, secret_, needed_bytes, false);
  }

  /**
   * Each block hashes the previous block, the label and the secret,
   * then rehashes the result count - 1 times.
   * @param count number of hash rounds per block
   * @param alg hash algorithm name
   * @param label_ label
   * @param secret_ secret
   * @param needed_bytes number of bytes to derive
   * @param bigEndian whether the previous block is hashed after the label
   */
  public static byte[] pHash(int count, String alg, String label_, byte[] secret_,
                             int needed_bytes, boolean bigEndian)
    throws CryptoException
  {
    HashAlgorithm hash = HashAlgorithm.getInstance(alg);
    byte[] a;
    byte[] seed2 = EMPTY;
    // A null or empty label adds nothing to the hash.
    if (label_ != null && label_.length() > 0)
    {
      seed2 = StringUtil.toBytes(label_);
    }

    byte[] secret;
    int sLen = needed_bytes;
    if (secret_ != null)
    {
      secret = secret_;
    }
    else
    {
      secret = EMPTY;
    }
    // needed_bytes 0 returns an empty array with no hashing. A negative value throws
    // NegativeArraySizeException.
    byte[] pResult = new byte[sLen];
    byte[] result;
    int ix = 0;

    a = EMPTY;
    result = a;
    int ctr = 0;
    int resultPtr = 0;
    while (ix < sLen)
    {
      hash.reset();
      // The first block hashes an empty previous block. The flag changes only whether that block
      // comes before or after the label.
      if (!bigEndian)
      {
        hash.process(a, 0, a.length, a, 0);
      }
      hash.process(seed2, 0, seed2.length, seed2, 0);
      if (bigEndian)
      {
        hash.process(a, 0, a.length, a, 0);
      }
      hash.update(secret, 0, secret.length);
      a = ChildKey.finish(hash);
      // A count of 1 or less means each block is hashed once.
      for (int i = 1; i < count; i++)
      {
        hash.reset();
        a = hash.digest(a);
      }
      result = a;
      // The last block is cut to fit exactly needed_bytes.
      for (resultPtr = 0; ix < sLen && resultPtr < result.length; resultPtr++)
      {
        pResult[ix] = result[resultPtr];
        ix++;
      }
      ctr++;
      resultPtr = 0;
    }
    return pResult;
  }

  private static byte[] EMPTY = new byte[0];

}
