package EvnoTo;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Helpers of the crypto classes: hash values, random bytes, key size checks, unsigned numbers and
 * the symmetric ciphers by name.
 */
public class CipherUtil {

  private static final SecureRandom RANDOM = new SecureRandom();

  public static byte[] getHashValue(HashAlgorithm hash) {
    return hash.hashValue;
  }

  public static byte[] hashValue(HashAlgorithm hash) {
    return hash.hashValue;
  }

  /** The hash size, in bytes. */
  public static int hashSizeBytes(HashAlgorithm hash) {
    return hash.hashSize;
  }

  public static byte[] randomBytes(int count) {
    byte[] b = new byte[count];
    RANDOM.nextBytes(b);
    return b;
  }

  public static byte[] randomBytes(RandomSourceBase random, int count) {
    byte[] b = new byte[count];
    if (random == null) RANDOM.nextBytes(b);
    else random.fillRandom(b);
    return b;
  }

  public static void fillRandom(byte[] buffer) {
    RANDOM.nextBytes(buffer);
  }

  /** Fills the range with random non-zero bytes (PKCS #1 padding). */
  public static void fillRandomPadding(byte[] buffer, int start, int length) {
    for (int i = start; i < start + length; i++) {
      int b;
      do b = RANDOM.nextInt(256); while (b == 0);
      buffer[i] = (byte) b;
    }
  }

  public static boolean isKeySizeValid(KeySizeRange[] sizes, int bits) {
    return ChildKey.hasValue(sizes, bits);
  }

  public static boolean isValidKeySize(KeySizeRange[] sizes, int bits) {
    return isKeySizeValid(sizes, bits);
  }

  public static void reportInvalidKeySize(KeySizeRange[] sizes) throws CryptoException {
    ChildKey.reportInvalidValue(sizes);
  }

  /** The magnitude of the number, big-endian, with no sign byte. */
  public static byte[] toUnsignedBytes(BigInteger n) {
    byte[] b = n.toByteArray();
    return b.length > 1 && b[0] == 0 ? StringUtil.subArray(b, 1, b.length - 1) : b;
  }

  /** "aes", "3des" (or "tripledes") and "des". */
  public static BlockCipher createCipher(String name) throws CryptoException {
    String n = name == null ? "" : name.toLowerCase();
    if (n.equals("aes")) return new AesAlgorithm();
    if (n.equals("3des") || n.equals("tripledes")) return new TripleDesAlgorithm();
    if (n.equals("des")) return new DesAlgorithm();
    throw new CryptoException("Could not create symmetric algorithm: \"" + name + "\".");
  }

  public static void setMode(BlockCipher cipher, int mode) {
    cipher.mode = mode;
  }

  public static void setPadding(BlockCipher cipher, int padding) {
    cipher.padding = padding;
  }
}
