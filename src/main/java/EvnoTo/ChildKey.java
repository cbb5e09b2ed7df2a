package EvnoTo;

/**
 * Helpers of the key and hash classes: key size checks against the sizes an algorithm takes, and
 * ending a hash.
 */
public class ChildKey {

  public static boolean hasValue(KeySizeRange[] sizes, int size) {
    for (int i = 0; sizes != null && i < sizes.length; i++) if (sizes[i].contains(size)) return true;
    return false;
  }

  public static void reportInvalidValue(KeySizeRange[] sizes) throws CryptoException {
    StringBuffer sb = new StringBuffer("Invalid key size. Valid sizes:");
    for (int i = 0; sizes != null && i < sizes.length; i++) sb.append(' ').append(sizes[i].min).append('-').append(sizes[i].max).append('/').append(sizes[i].skip);
    throw new CryptoException(sb.toString());
  }

  public static byte[] finish(HashAlgorithm hash) throws CryptoException {
    return hash.finish();
  }
}
