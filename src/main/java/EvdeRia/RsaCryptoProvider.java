package EvdeRia;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Provides RSA cryptography services, that is, encryption, decryption, signing, and verification.
 *
 */
public class RsaCryptoProvider extends Archiver
{
   /* SHA-1 of the empty string */
   private static final byte[] EMPTY_LABEL_HASH = {
      (byte)218, (byte)57,  (byte)163, (byte)238, (byte)94,  (byte)107, (byte)75,
      (byte)13,   (byte)50,  (byte)85,  (byte)191, (byte)239, (byte)149, (byte)96,
      (byte)24,  (byte)144, (byte)175, (byte)216, (byte)7,   (byte)9
   };

   /* DER encoded OIDs for hashes. */
   private static final byte[] DIGEST_INFO_MD5 = {
      (byte)0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a,
      (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00,
      0x04, 0x10
   };
   private static final byte[] DIGEST_INFO_SHA1 = {
      0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
      0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14
   };
   private static final byte[] DIGEST_INFO_SHA256 = {
      0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte)0x86,
      0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05,
      0x00, 0x04, 0x20
   };
   private static final byte[] DIGEST_INFO_SHA384 = {
      0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte)0x86,
      0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02, 0x05,
      0x00, 0x04, 0x30
   };
   private static final byte[] DIGEST_INFO_SHA512 = {
      0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte)0x86,
      0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05,
      0x00, 0x04, 0x40
   };
   /* Marker for MD5+SHA-1; its last byte is the combined hash length. */
   private static final byte[] MD5_SHA1_PREFIX = {0x24};

   private static byte[] digestInfoFor(HashAlgorithm alg) {
      if (alg instanceof Md5Hash)
         return DIGEST_INFO_MD5;
      if (alg instanceof Sha1Hash)
         return DIGEST_INFO_SHA1;
      // SHA-512
      return DIGEST_INFO_SHA512;
   }

   private static byte[] digestInfoFor(String hashName) throws CryptoException {
      if (hashName != null)
         hashName = hashName.toUpperCase();
      if (hashName == null || hashName.equals("SHA1"))
         return DIGEST_INFO_SHA1;
      if (hashName.equals("MD5"))
         return DIGEST_INFO_MD5;
      if (hashName.equals("SHA256"))
         return DIGEST_INFO_SHA256;
      if (hashName.equals("SHA384"))
         return DIGEST_INFO_SHA384;
      if (hashName.equals("SHA512"))
         return DIGEST_INFO_SHA512;
      if (hashName.equals("MD5SHA1"))
         return MD5_SHA1_PREFIX;
      throw new CryptoException("Unsupported hash.");
   }

   private static HashAlgorithm resolveHash(Object hashParam) throws CryptoException {
      if (hashParam == null)
         throw new NullParameterException("halg");

      HashAlgorithm alg;
      if (hashParam instanceof String) {
         alg = HashAlgorithm.create((String)hashParam);
      } else if (hashParam instanceof HashAlgorithm) {
         alg = (HashAlgorithm)hashParam;
      } else {
         throw new IllegalArgumentException("RSA requires a hash.");
      }
      return alg;
   }

   private BigInteger modulus;
   private BigInteger publicExponent;
   private BigInteger privateExponent;
   private BigInteger prime1;
   private BigInteger prime2;
   private BigInteger crtCoefficient;
   private BigInteger exponent1;
   private BigInteger exponent2;
   private boolean strictMode;

   /**
    * Creates a new RSA crypto provider with strict mode turned off.
    */
   public RsaCryptoProvider() {
      this(false);
   }

   /**
    * Creates a new RSA crypto provider. Set <code>strictMode</code> to true to enable strict mode;
    * in that mode, the key size is checked against the legal key sizes when a key is set.
    *
    * @param strictMode set to true to enable strict mode.
    */
   public RsaCryptoProvider(boolean strictMode) {
      this.modulus            = null;
      this.publicExponent     = null;
      this.privateExponent    = null;
      this.prime1             = null;
      this.prime2             = null;
      this.crtCoefficient     = null;
      this.exponent1          = null;
      this.exponent2          = null;
      this.strictMode         = strictMode;

      legalKeySizes = new KeySizeRange[]{new KeySizeRange(384, 2048, 8)};
      keySize = 1024;
   }

   /**
    * Performs the public operation (during encryption and verification)
    */
   private byte[] publicOperation(byte[] rgb) throws CryptoException {
      if ((modulus != null)&&(publicExponent != null)) {
         BigInteger in = new BigInteger(1, rgb);
         BigInteger bigRet = in.modPow(publicExponent, modulus);
         return bigRet.toByteArray();
      } else
         throw new CryptoException(
               "RSA parameters not set (public key data missing).");
   }

   /**
    * Does the private operation for this RsaCryptoProvider, which consists
    * of decrypting and signing.
    *
    * Uses the private exponent if present, otherwise the CRT parameters.
    */
   private byte[] privateOperation(byte[] rgb) throws CryptoException {
      if (((privateExponent == null)||(modulus == null))&&
            ((prime1 == null)||(prime2 == null)||(crtCoefficient == null)))
         throw new CryptoException(
               "RSA parameters not set (private key data missing).");

      byte[] rgbRet = null;
      BigInteger in = new BigInteger(1, rgb);
      if ((privateExponent != null)&&(modulus != null)) {
         rgbRet = in.modPow(privateExponent, modulus).toByteArray();
      } else {
         BigInteger s1 = in.modPow( exponent1, prime1 );
         BigInteger s2 = in.modPow( exponent2, prime2 );

         BigInteger diff = s1.subtract( s2 );
         BigInteger h = diff.multiply(crtCoefficient).mod(prime1);

         BigInteger bioRet = s2.add(prime2.multiply(h));
         rgbRet = bioRet.toByteArray();
      }

      if (rgbRet[0] == 0) {
         byte[] rgbRet2 = new byte[rgbRet.length-1];
         System.arraycopy(rgbRet, 1, rgbRet2, 0, rgbRet2.length);
         rgbRet = rgbRet2;
      }
      return rgbRet;
   }

   /**
    * Decrypts OAEP padded data, assuming SHA-1 as the hash.
    */
   public byte[] oaepDecrypt(byte[] rgb) throws CryptoException {
      if (rgb == null)
         throw new NullParameterException("rgb");

      if ((modulus==null))
         throw new CryptoException("RSA parameters not set.");

      int k = (modulus.bitLength()+7)/8;
      if (k < 42)                    // 2*hLen + 2 for SHA-1
         throw new CryptoException("RSA key too short.");

      byte[] em = privateOperation(rgb);
      if (em.length > k)
         throw new CryptoException("Invalid cipher text length.");

      byte[] aem = new byte[k];

      // Put back leading 0s so lengths work
      System.arraycopy(em, 0, aem, (aem.length-em.length), em.length);
      em = aem;

      AlgorithmParam mga = new MaskGenerator();

      // masked db follows the leading 0 and the 20-byte masked seed
      byte[] db = new byte[k-20-1];
      System.arraycopy(em, 21, db, 0, k-20-1);

      byte[] dbMask = mga.generateMask(db, 20);
      // Recover seed
      byte[] seedMask = new byte[20];
      for (int i=0; i<20; i++)
         seedMask[i] = (byte)(em[i+1]^dbMask[i]);

      byte[] dbMask2 = mga.generateMask(seedMask, db.length);
      // recover db
      for (int i=0; i<db.length; i++)
         db[i] ^= dbMask2[i];

      int e = em[0];                                // Y
      for (int i=0; i<20; i++)
         e |= (db[i] ^ EMPTY_LABEL_HASH[i]);

      int idx = 20;
      // Skip past the 00
      while (idx < (k-20-2)) {
         if (db[idx] == 0)
            idx++;
         else
            break;
      }

      // Check Y and the 01 delimiter
      e = e|(db[idx]^0x01);
      if (e != 0)
         throw new CryptoException("Invalid cipher text length.");

      // Move past 01
      idx += 1;

      byte[] msg = new byte[db.length-idx];
      System.arraycopy(db, idx, msg, 0, db.length-idx);
      return msg;
   }

   /**
    * Decrypts a PKCS #1 v1.5 padded message.
    *
    * @return decoded message
    * @throws CryptoException on error.
    */
   public byte[] pkcs1Decrypt(byte[] rgb) throws CryptoException {
      if (rgb == null)
         throw new NullParameterException("rgb");
      if (modulus == null)
         throw new CryptoException("RSA parameters not set.");

      int k = (modulus.bitLength()+7)/8;
      if (k < 11)
          throw new CryptoException("RSA key too short to decrypt message.");

      byte[] em = privateOperation(rgb);
      if (em.length > k)
         throw new CryptoException("Invalid cipher text length.");

      int x = 1;
      if (em[0] > 2)
         throw new CryptoException("Invalid cipher text. The data may not " +
               "have been encrypted with the public key corresponding to the " +
               "specified private key data.");

      // skip over random data
      while ((x < em.length)&&(em[x] != 0))
         x++;

      if (x < 9)
         throw new CryptoException(
               "Inadequate amount of padding in encrypted message.");

      if (x == em.length)
         throw new CryptoException(
               "No delimiter between padding and encrypted data found.");

      byte[] msg = new byte[em.length-x-1];
      System.arraycopy(em, x+1, msg, 0, msg.length);

      return msg;
   }

   /**
    * Decrypts a message of the given number of bytes, using the given padding
    * mode.
    */
   public byte[] decrypt(byte[] rgb, boolean fOAEP) throws CryptoException {
      if (fOAEP) {
         return oaepDecrypt(rgb);
      }
      else {
         return pkcs1Decrypt(rgb);
      }
   }

   /**
    * Decrypts the given number of bytes.
    */
   public byte[] decrypt(byte[] rgb) throws CryptoException
   {
      return pkcs1Decrypt(rgb);
   }

   /**
    * Encrypts a message of the given number of bytes, using RSA/SHA-1 for
    * OAEP encryption.
    */
   public byte[] oaepEncrypt(byte[] rgb, byte[] label,
         RandomGenerator x) throws CryptoException {
      if (rgb == null)
         throw new NullParameterException("rgb");
      if (modulus==null)
         throw new CryptoException("RSA parameters not set.");

      int k = (modulus.bitLength()+7)/8;
      if (rgb.length > (k-2-(2*20)))                  // SHA-1
         throw new CryptoException("Message too long.");

      // create 'db' mask
      byte[] db = new byte[k-20-1];
      int idx = 0;
      System.arraycopy(EMPTY_LABEL_HASH, 0, db, idx, 20);
      idx += 20;
      // Pad with 00s
      int pslen = k-rgb.length-2-(2*20);
      if ((pslen > 0)&&(label != null)) {
         if (label.length <= pslen) {
            System.arraycopy(label, 0, db, idx, label.length);
         } else {
            System.arraycopy(label, 0, db, idx, pslen);
         }
      }
      idx += pslen;
      db[idx++] = 0x01;
      System.arraycopy(rgb, 0, db, idx, rgb.length);

      byte[] seed = AlgorithmMatcher.randomBytes(x, 20);

      AlgorithmParam mga = new MaskGenerator();
      byte[] dbMask = mga.generateMask(seed, db.length);
      for (int i=0; i<db.length; i++)
         db[i] ^= dbMask[i];

      byte[] seedMask = mga.generateMask(db, 20);
      for (int i=0; i<20; i++)
         seed[i] ^= seedMask[i];

      // message to operate on
      byte[] m = new byte[k];
      System.arraycopy(seed, 0, m, 1, 20);
      System.arraycopy(db, 0, m, 21, db.length);
      return publicOperation(m);
   }

   /**
    * Encrypts a message of the given number of bytes.
    */
   public byte[] pkcs1Encrypt(byte[] rgb, RandomGenerator x)
      throws CryptoException {
      if (rgb == null)
         throw new NullParameterException("rgb");
      if (modulus==null)
         throw new CryptoException("RSA parameters not set.");

      int k = (modulus.bitLength()+7)/8;
      if (rgb.length > (k-11))
         throw new CryptoException("Message too long.");

      byte[] m = new byte[k];

      m[1] = 2;
      AlgorithmMatcher.fillRandomPadding(m, 2, k-rgb.length-3);
      System.arraycopy(rgb, 0, m, m.length-rgb.length, rgb.length);

      return publicOperation(m);
   }

   /**
    * Encrypts a message of the given number of bytes, using the given padding
    * mode.
    */
   public byte[] encrypt(byte[] rgb, boolean fOAEP) throws CryptoException {
      if (fOAEP)
         return oaepEncrypt(rgb, null, new SecureRandomGenerator());
      else
         return pkcs1Encrypt(rgb, new SecureRandomGenerator());
   }

   /**
    * Encrypts a message of the given number of bytes.
    */
   public byte[] encrypt(byte[] rgb) throws CryptoException {
      return pkcs1Encrypt(rgb, new SecureRandomGenerator());
   }

   /**
    * Generates a set of RSA parameters for this RsaCryptoProvider if none are set and returns them.
    * If <code>fIncludeD</code> is true, the private exponent 'd' is included.
    */
   public BitInput generateKey(boolean fIncludeD) throws CryptoException {

      if (modulus == null)
      {
         publicExponent = new BigInteger("65537");

         SecureRandom rand = new SecureRandom();

         prime1 = new BigInteger( keySize/2, 100, rand );
         prime2 = new BigInteger( keySize/2, 100, rand );
         modulus = prime1.multiply(prime2);
         while (modulus.bitLength() != keySize)
         {
            if (prime1.compareTo(prime2) < 0)
               prime1 = prime2;
            prime2 = new BigInteger( keySize/2, 100, rand );
            modulus = prime1.multiply(prime2);
         }

         BigInteger pless1 = prime1.subtract(BigInteger.ONE);
         BigInteger qless1 = prime2.subtract(BigInteger.ONE);
         BigInteger p = pless1.multiply(qless1);
         privateExponent = publicExponent.modInverse(p);

         // CRT Parameters - Optimization
         exponent1 = publicExponent.modInverse(pless1);
         exponent2 = publicExponent.modInverse(qless1);
         crtCoefficient = prime2.modInverse(prime1);
      }

      BitInput cp = new BitInput();
      cp.modulus  = AlgorithmMatcher.toUnsignedBytes(modulus);
      cp.exponent = AlgorithmMatcher.toUnsignedBytes(publicExponent);
      cp.p = AlgorithmMatcher.toUnsignedBytes(prime1);
      cp.q = AlgorithmMatcher.toUnsignedBytes(prime2);
      cp.dp = AlgorithmMatcher.toUnsignedBytes(exponent1);
      cp.dq = AlgorithmMatcher.toUnsignedBytes(exponent2);
      cp.inverseQ = AlgorithmMatcher.toUnsignedBytes(crtCoefficient);
      if (fIncludeD)
         cp.d = AlgorithmMatcher.toUnsignedBytes(privateExponent);
      return cp;
   }

   /**
    * Sets the key parameters for the RsaCryptoProvider. Requires at minimum the modulus and either the
    * public or private exponent.
    */
   public void setKey(BitInput cp) throws CryptoException {
      BigInteger n = null;
      BigInteger e = null;
      BigInteger d = null;

      if (cp.modulus == null)
         throw new CryptoException("Missing RSA parameter: Modulus.");

      n = new BigInteger(1, cp.modulus);
      if (n.equals( BigInteger.ZERO ))
         throw new CryptoException("Invalid RSA parameter: Modulus cannot be zero.");

      if (cp.exponent==null && cp.d==null)
         throw new CryptoException("Missing RSA parameters: Public or Private exponent must be present.");

      if (cp.exponent != null) {
         e = new BigInteger(1, cp.exponent);
         if (e.equals( BigInteger.ZERO ))
            throw new CryptoException("Invalid RSA parameter: Exponent cannot be zero.");
      }

      if (cp.d != null) {
         d = new BigInteger(1, cp.d);
         if (d.equals( BigInteger.ZERO ))
                 throw new CryptoException("Invalid RSA paramete: D cannot be zero.");
      }

      if (strictMode) {
         // First check key size
         if (!AlgorithmMatcher.isLegalKeySize(legalKeySizes, n.bitLength()))
            AlgorithmMatcher.reportIllegalKeySize(legalKeySizes);
      }

      // If we made it past both, load up the key
      modulus = n;
      publicExponent = e;
      privateExponent = d;

      // Crt parameters
      if (cp.p != null)
         prime1 = new BigInteger(1, cp.p);
      if (cp.q != null)
         prime2 = new BigInteger(1, cp.q);

      if (cp.dp != null)
          exponent1 = new BigInteger(1, cp.dp);
      else if ((privateExponent != null)&&(prime1 != null))
          exponent1 = privateExponent.modInverse(prime1);

      if (cp.dq!= null)
          exponent2 = new BigInteger(1, cp.dq);
      else if ((privateExponent != null)&&(prime2 != null))
         exponent2 = privateExponent.modInverse(prime2);

      if (cp.inverseQ!= null)
         crtCoefficient = new BigInteger(1, cp.inverseQ);
      else if ((prime1 != null)&&(prime2 != null))
         crtCoefficient = prime2.modInverse( prime1 );
   }

   private byte[] pkcs1Sign(byte[] rgbHash, byte[] rgb) throws CryptoException {
      if (rgbHash == null)
         throw new NullParameterException("rgbHash");
      if (rgbHash.length != rgb[rgb.length-1])
         throw new CryptoException("Hash size invalid.");
      if (modulus==null)
         throw new CryptoException("RSA parameters not set.");

      int len = (modulus.bitLength()+7)/8;
      if (len < rgb.length+rgbHash.length+11)
         throw new CryptoException(
               "RSA key too short to sign message.");

      byte[] tmp = new byte[len];
      tmp[1] = 1;

      if (rgb != MD5_SHA1_PREFIX) {
         int i = len-rgb.length-rgbHash.length;
         int ctr;
         for (ctr=2; ctr<i-1; ctr++)
            tmp[ctr] = (byte)0xff;
         System.arraycopy(rgb, 0, tmp, i, rgb.length);
         System.arraycopy(rgbHash, 0, tmp, i+rgb.length, rgbHash.length);
      } else {
         int i = len-rgbHash.length-3;
         int ctr;
         for (ctr=2; ctr<i+2; ctr++)
            tmp[ctr] = (byte)0xff;
         System.arraycopy(rgbHash, 0, tmp, i+3, rgbHash.length);
      }
      byte[] bb = privateOperation(tmp);
      if (bb.length < len) {
         byte[] tmp2 = new byte[len];
         System.arraycopy(bb, 0, tmp2, len-bb.length, bb.length);
         bb = tmp2;
      }
      return bb;
   }

   /**
    * Signs the given data, hashing it with the given hash algorithm or hash name.
    */
   @Override
   public byte[] sign(byte[] rgb, Object hashNameOrObject)
         throws CryptoException
   {
      HashAlgorithm alg = resolveHash(hashNameOrObject);
      return pkcs1Sign(alg.hash(rgb), digestInfoFor(alg));
   }

   public byte[] sign(byte[] rgb, int start, int count, Object hashNameOrObject)
         throws CryptoException
   {
      HashAlgorithm alg = resolveHash(hashNameOrObject);
      return pkcs1Sign(alg.hashRange(rgb, start, count), digestInfoFor(alg));
   }

   public byte[] sign(InputStream in, Object hashNameOrObject)
      throws CryptoException
   {
      HashAlgorithm alg = resolveHash(hashNameOrObject);
      try {
         return pkcs1Sign(alg.hashStream(in), digestInfoFor(alg));
      } catch (IOException e) {
         throw new CryptoException("Cannot read from input stream.");
      }
   }

   public byte[] sign(byte[] rgbHash, String hashName)
         throws CryptoException
   {
      byte[] rgb = digestInfoFor(hashName);
      byte[] rgbTmp = pkcs1Sign(rgbHash, rgb);
      return rgbTmp;
   }

   private boolean verifyPkcs1(byte[] rgbHash, byte[] rgb, byte[] rgbSignature)
      throws CryptoException
   {
      if (rgbHash == null)
         throw new NullParameterException("rgbHash");
      if (rgbSignature == null)
         throw new NullParameterException("rgbSignature");
      if (rgbHash.length != rgb[rgb.length-1])
         throw new CryptoException("Invalid hash size.");
      if (modulus==null)
         throw new CryptoException("RSA parameters not set.");

      int len = (modulus.bitLength()+7)/8;
      if (len < rgb.length+rgbHash.length+11)
         throw new CryptoException("RSA key too short to decrypt message.");

      byte[] tmp = publicOperation(rgbSignature);
      byte[] tmp2;
      if (tmp.length < len) {
             tmp2 = new byte[len];
             System.arraycopy(tmp, 0, tmp2, len - tmp.length, tmp.length);
              tmp = tmp2;
      }

      int ctr = 2;
      if (tmp[0] != 0)
         return false;
      if (tmp[1] != 1)
         return false;
      int i=len-rgb.length-rgbHash.length-1;
      for (; ctr<i; ctr++) {
         if (tmp[ctr] != (byte)0xff)
            return false;
      }

      if (rgb != MD5_SHA1_PREFIX) {
         if (tmp[ctr++] != 0)
            return false;
         for (i=0; i<rgb.length; i++) {
            if (tmp[ctr++] != rgb[i])
               return false;
         }
      } else {
         if (tmp[ctr++] != (byte)0xff)
            return false;
         if (tmp[ctr++] != 0)
            return false;
      }

      for (i=0; i<rgbHash.length; i++) {
         if (tmp[ctr++] != rgbHash[i])
            return false;
      }

      return true;
   }

   /**
    * Verifies that a signature is valid for the given data, hashing it with the
    * given hash algorithm or hash name.
    */
   public boolean verify(byte[] rgb, Object hashNameOrObject, byte[] rgbHash)
         throws CryptoException
   {
      HashAlgorithm alg = resolveHash(hashNameOrObject);
      return verifyPkcs1(alg.hash(rgb), digestInfoFor(alg), rgbHash);
   }

   public boolean verify(byte [] rgbHash, String hashName, byte [] rgbSigned)
         throws CryptoException
   {
      return verifyPkcs1(rgbHash, digestInfoFor(hashName), rgbSigned);
   }

   public String getKeyExchangeAlgorithm()
   {
      return "RSA-PKCS1-KeyEx";
   }

   public String getAlgorithmUri()
   {
      return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
   }
}
