/*
 * Signs and verifies DSA signatures with BigInteger arithmetic, holding p, q, g and the key pair
 * as instance state. The parameters come from importParams or, when exportParams finds no
 * generator, from generateParameters, which builds q, p, g and a new key pair sized by keySize.
 * sign and verifySignature take a hash already computed; signData, signRange, signStream and
 * verify compute it with hashAlgo first. Signatures are 40 bytes: r followed by s, each
 * right-aligned in 20 bytes.
 */
package EvnoTo;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * DsaAlgorithm is the default DSA implementation.
 */
public class DsaAlgorithm extends DsaProvider
{
  private static BigInteger TWO = BigInteger.valueOf(2);
  /**
   * Modulus for seed arithmetic, so seed+1 and seed+n+k wrap within 160 bits.
   */
  private static BigInteger TWO_POW_160 = TWO.pow(160);

  // Private objects.
  private int counter = 0;
  private HashAlgorithm hashAlgo = new Sha1Digest();
  private BigInteger prime = null; // The prime (p).
  private BigInteger subgroupOrder = null; // The subgroup order (q).
  private BigInteger generator = null; // The generator (g).
  private BigInteger publicKey = null; // The public key.
  private BigInteger privateKey = null; // The private key.
  private BigInteger seed = null; // The seed.
  /**
   * When true, importParams checks the imported prime's bit length against parameters.
   */
  private boolean presetParams = false;

///////////////////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////////////////////

  public DsaAlgorithm()
  {
    this(false);
  }

  public DsaAlgorithm(boolean preset)
  {
    super();
    presetParams = preset;

    // A single key-size range built from 512, 1024 and 64; keySize starts at 1024 and sets the bit
    // length of a generated p.
    super.parameters = new KeySizeRange[]{new KeySizeRange(512, 1024, 64)};
    super.keySize = 1024;
  }

///////////////////////////////////////////////////////////////////////////////
// Overidden methods
///////////////////////////////////////////////////////////////////////////////

  public byte[] sign(byte[] rgbHash) throws CryptoException
  {
    if (rgbHash == null) throw new NullParameterException("rgbHash");
    if (generator == null) throw new CryptoException("DSA parameters not set.");
    if (privateKey == null) throw new CryptoException("Cannot sign without a private key.");

    // Draw the random number uniformly from [1, q-1].
    SecureRandom rng = new SecureRandom();
    BigInteger randNum;
    do
    {
      // Rejection sampling: draws q.bitLength() random bits and retries on zero or on values of q
      // and above, so the nonce is uniform in 1..q-1.
      randNum = new BigInteger(subgroupOrder.bitLength(), rng);
    } while (randNum.signum() == 0 || randNum.compareTo(subgroupOrder) >= 0);
    
    BigInteger hashBig = new BigInteger(1, rgbHash);
    BigInteger r = generator.modPow(randNum, prime).mod(subgroupOrder);
    // s = k^-1 (H + x*r) mod q, with the hash read as an unsigned big-endian number.
    BigInteger s = randNum.modInverse(subgroupOrder).multiply(hashBig.add(privateKey.multiply(r))).mod(subgroupOrder);
    
    byte[] rgb_r = CipherUtil.toUnsignedBytes(r);
    byte[] rgb_s = CipherUtil.toUnsignedBytes(s);
    byte[] rgbSignature = new byte[40];
    // Shorter values get leading zeros: a 19-byte r is copied from offset 1, so r fills bytes 0-19
    // and s bytes 20-39.
    System.arraycopy(rgb_r, 0, rgbSignature, 20 - rgb_r.length, rgb_r.length);
    System.arraycopy(rgb_s, 0, rgbSignature, 40 - rgb_s.length, rgb_s.length);
    return rgbSignature;
  }

  private void generateParameters() throws CryptoException
  {
    Random rand = new SecureRandom();
    // Buffer for the random seed.
    byte[] seedArr = new byte[20]; 
    BigInteger val = null; // Accumulates the hash values that make up p.
    boolean result = false;

    while(!result)
    {
      do
      {
        rand.nextBytes(seedArr);
        seed = new BigInteger(1, seedArr);

        // The second hash input is seed+1 mod 2^160; the bytes of q are the XOR of the two hashes.
        byte[] buffer = CipherUtil.toUnsignedBytes(seed.add(BigInteger.ONE).mod(TWO_POW_160));

        // Get the hashes for the seed and buffer.
        byte[] equal1 = hashAlgo.computeHash(seedArr);
        byte[] equal2 = hashAlgo.computeHash(buffer);	
        byte[] xorBytes = new byte[20];

        // XOR each byte of equal1 with the corresponding byte of equal2 to get the
        // byte array that will be used to generate the subgroup order (q).
        for(int ctr = 0; ctr < xorBytes.length; ctr += 1)
        {
          xorBytes[ctr] = (byte)(equal1[ctr] ^ equal2[ctr]);
        }

        // Set the top and bottom bits of the byte array used to generate q.
        xorBytes[0] |= (byte)128;
        // The top bit makes q exactly 160 bits and the low bit makes it odd; new seeds are drawn
        // until q tests prime.
        xorBytes[19] |= (byte)1;

        subgroupOrder = new BigInteger(1, xorBytes);
      } while(!subgroupOrder.isProbablePrime(20)); // Ensure that the subgroup order is prime.

      int n = 2;
      // For keySize 1024, L = 1023/160 = 6 and logValue = 1023 % 160 = 63, so val is built from
      // seven hash blocks with the last cut to 63 bits.
      int L = (super.keySize-1)/160;
      int logValue = (super.keySize-1)%160;
      BigInteger logValFinal = TWO.pow(logValue);

      // Generate (p).
      counter = 0;
      while (counter < 4096)
      {
        for (int k = 0; k <= L; k++)
        {
          // Block k hashes seed+n+k mod 2^160 and is shifted left by 160*k bits into val, so val
          // stays below 2^(keySize-1).
          byte[] vArray = CipherUtil.toUnsignedBytes(seed.add(BigInteger.valueOf(n)).add(BigInteger.valueOf(k)).mod(TWO_POW_160));
          BigInteger topVal = new BigInteger(1, hashAlgo.computeHash(vArray));
          int topValue = k*160;

          if(k == 0)
          {
            val = topVal;
          }
          else if(k == L)
          {
            val = val.add(topVal.mod(logValFinal).multiply(TWO.pow(topValue)));
          }
          else
          {
            val = val.add(topVal.multiply(TWO.pow(topValue)));
          }
        }

        BigInteger X = val.add(TWO.pow(super.keySize-1));
        // X has its top bit set; subtracting (X mod 2q) - 1 makes A congruent to 1 mod 2q, so q
        // divides A-1.
        BigInteger A = X.subtract(X.mod(TWO.multiply(subgroupOrder)).subtract(BigInteger.ONE));

        // A is kept only if it still has keySize bits and tests prime; otherwise n skips past the
        // L+1 offsets just used, and after 4096 attempts the outer loop draws a new seed.
        if(A.compareTo(TWO.pow(super.keySize-1)) >= 0 && A.isProbablePrime(10))
        {
          prime = A;
          result = true;
          break;
        }

        n = n+L+1;
        counter++;
      }
    }

    // Generate the generator (g) for q.
    BigInteger base = TWO;
    BigInteger mulFinal = prime.subtract(BigInteger.ONE).divide(subgroupOrder);
    // Tries h = 2, 3, ... until g = h^((p-1)/q) mod p exceeds 1, which gives g of order q.
    while (base.compareTo(prime.subtract(BigInteger.ONE)) < 0)
    {
      // g = h^((p-1)/q) mod p.
      generator = base.modPow(mulFinal, prime);
      if (generator.compareTo(BigInteger.ONE) > 0)
        break;
      base = base.add(BigInteger.ONE);
    }

    // Generate the private key.
    privateKey = new BigInteger(160, rand);
    // 160 random bits, redrawn until 0 < x < q.
    while (privateKey.compareTo(BigInteger.ZERO) <= 0 || privateKey.compareTo(subgroupOrder) >= 0)
      privateKey = new BigInteger(160, rand);

    // Generate the public key (y).
    publicKey = generator.modPow(privateKey, prime);
  }

  public DsaKeyParams exportParams(boolean includePrivate) throws CryptoException
  {
    // Parameters and keys are generated on the first export if none were imported.
    if (generator == null)
      generateParameters();

    DsaKeyParams dkp = new DsaKeyParams();

    dkp.prime = CipherUtil.toUnsignedBytes(prime);
    dkp.subgroupOrder = CipherUtil.toUnsignedBytes(subgroupOrder);
    dkp.generator = CipherUtil.toUnsignedBytes(generator);
    dkp.publicKey = CipherUtil.toUnsignedBytes(publicKey);
    if (includePrivate)
      dkp.privateKey = CipherUtil.toUnsignedBytes(privateKey);

    return dkp;
  }

  public void importParams(DsaKeyParams params) throws CryptoException
  {
    BigInteger newPrime = null;
    BigInteger newSubgroupOrder = null;

    // Rejects a missing prime, order or generator, a prime or order whose low 32 bits (intValue)
    // are zero, and input carrying neither key.
    if (params.prime == null || (newPrime = new BigInteger(1, params.prime)).intValue() == 0 || //number not valid
        params.subgroupOrder == null || (newSubgroupOrder = new BigInteger(1, params.subgroupOrder)).intValue() == 0 || //number not valid
        params.generator == null || (params.publicKey == null && params.privateKey == null))
    throw new CryptoException("Specified DSA parameters are invalid.");

    if (presetParams && !CipherUtil.isValidKeySize(super.parameters, newPrime.bitLength()))
    {
      CipherUtil.reportInvalidKeySize(super.parameters);
    }

    prime = newPrime;
    subgroupOrder = newSubgroupOrder;
    generator = new BigInteger(1, params.generator);

    // Fields the input lacks keep their current values; with only a private key given, the public
    // key is derived as g^x mod p.
    if (params.publicKey != null)
      publicKey = new BigInteger(1, params.publicKey);
    if (params.privateKey != null)
      privateKey = new BigInteger(1, params.privateKey);
    if (params.publicKey == null)
      publicKey = generator.modPow(privateKey, prime);
  }

  public byte[] signStream(InputStream value) throws IOException, CryptoException
  {
    return sign(hashAlgo.computeStreamHash(value));
  }

  public byte[] signData(byte[] rgbData) throws CryptoException
  {
    return signRange(rgbData, 0, rgbData.length);
  }

  public byte[] signRange(byte[] rgbData, int ib, int cb) throws CryptoException
  {
    return sign(hashAlgo.computeRangeHash(rgbData, ib, cb));
  }

  public byte[] signWithAlgorithm(byte[] rgbHash, String snAlgorithm) throws CryptoException
  {
    if (rgbHash == null) throw new NullParameterException("rgbHash");
    // Accepts only a null name, "SHA1" or the OID string 1.3.14.3.2.26.
    if (snAlgorithm != null && !snAlgorithm.equals("SHA1") && !snAlgorithm.equals("1.3.14.3.2.26"))
      throw new CryptoException("DSA signatures require SHA1.");

    return sign(rgbHash);
  }

  public boolean verify(byte[] rgbData, byte[] rgbSignature) throws CryptoException
  {
    return verifySignature(hashAlgo.computeHash(rgbData), rgbSignature);
  }

  public boolean verifyWithAlgorithm(byte[] rgbHash, String snAlgorithm, byte[] rgbSignature) throws CryptoException
  {
    if (rgbHash == null) throw new NullParameterException("rgbHash");
    if (snAlgorithm != null && !snAlgorithm.equals("SHA1") && !snAlgorithm.equals("1.3.14.3.2.26"))
      throw new CryptoException("DSA signatures require SHA1.");

    return verifySignature(rgbHash, rgbSignature);
  }

  public boolean verifySignature(byte[] rgbHash, byte[] rgbSignature) throws CryptoException
  {
    if (rgbHash == null) throw new NullParameterException("rgbHash");
    if (rgbSignature == null) throw new NullParameterException("rgbSignature");
    if (generator == null) throw new CryptoException("DSA parameters not set.");

    byte[] r_arr = new byte[20];
    // Bytes 0-19 are r and 20-39 are s; a signature shorter than 40 bytes makes arraycopy throw
    // IndexOutOfBoundsException.
    System.arraycopy(rgbSignature, 0, r_arr, 0, r_arr.length);
    byte[] s_arr = new byte[20];
    System.arraycopy(rgbSignature, s_arr.length, s_arr, 0, s_arr.length);

    BigInteger r = new BigInteger(1, r_arr);
    BigInteger s = new BigInteger(1, s_arr);
    BigInteger hash = new BigInteger(1, rgbHash);

    // w = s^-1 mod q, u1 = H*w and u2 = r*w; the signature holds when (g^u1 * y^u2 mod p) mod q
    // equals r. modInverse throws ArithmeticException when s has no inverse mod q, as for s = 0.
    BigInteger modInv = s.modInverse(subgroupOrder);
    BigInteger part1 = hash.multiply(modInv).mod(subgroupOrder);
    BigInteger part2 = r.multiply(modInv).mod(subgroupOrder);
    BigInteger part3 = generator.modPow(part1, prime);
    BigInteger part4 = publicKey.modPow(part2, prime);
    return (part3.multiply(part4).mod(prime).mod(subgroupOrder).equals(r));
  }

  public String getAlgorithmName()
  {
    return null;
  }

  public String getAlgorithmType()
  {
    return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
  }
}
