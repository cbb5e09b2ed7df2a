package EvdeRia;

import java.math.BigInteger;

/**
 * Helpers of the crypto provider classes.
 */
public class AlgorithmMatcher {

  /**
   * Algorithm names match ignoring case.
   */
  public static boolean matches(String name, String candidate) {
    return name != null && name.equalsIgnoreCase(candidate);
  }

  /**
   * The magnitude of value, without a leading zero sign byte.
   */
  public static byte[] toUnsignedBytes(BigInteger value) {
    byte[] b = value.toByteArray();
    return (b.length > 1 && b[0] == 0) ? ByteUtils.copyRange(b, 1, b.length - 1) : b;
  }

  public static boolean isLegalKeySize(KeySizeRange[] ranges, int bits) {
    for (int i = 0; i < ranges.length; i++) {
      KeySizeRange r = ranges[i];
      if (bits >= r.min && bits <= r.max && (r.skip == 0 || (bits - r.min) % r.skip == 0)) {
        return true;
      }
    }
    return false;
  }

  public static void reportIllegalKeySize(KeySizeRange[] ranges) throws CryptoException {
    throw new CryptoException("Illegal key size: legal sizes are " + ranges[0].min + " to " + ranges[0].max + " bits.");
  }

  public static byte[] randomBytes(RandomGenerator random, int count) {
    byte[] b = new byte[count];
    (random == null ? new SecureRandomGenerator() : random).nextBytes(b);
    return b;
  }

  /**
   * Fills length bytes from offset with nonzero random bytes (PKCS #1 padding).
   */
  public static void fillRandomPadding(byte[] data, int offset, int length) {
    SecureRandomGenerator random = new SecureRandomGenerator();
    byte[] one = new byte[1];
    for (int i = offset; i < offset + length; i++) {
      do {
        random.nextBytes(one);
      } while (one[0] == 0);
      data[i] = one[0];
    }
  }
}
