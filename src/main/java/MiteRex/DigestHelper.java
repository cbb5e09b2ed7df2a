package MiteRex;

/** Small helpers over the digest and cipher classes. */
public class DigestHelper {
  /** The digest that the last transformFinalBlock finished. */
  public static byte[] getDigestValue(HashAlgorithm digest) {
    return digest.hashValue;
  }

  /** True when both algorithm names are the same, case and dashes aside ("SHA-1" is "sha1"). */
  public static boolean sameAlgorithm(String a, String b) {
    return a != null && b != null && a.replace("-", "").equalsIgnoreCase(b.replace("-", ""));
  }

  /** Sets the padding mode (BlockTransform.PADDING_NONE or PADDING_PKCS7). */
  public static void setBufferOffset(SymmetricCipher cipher, int paddingMode) {
    cipher.paddingMode = paddingMode;
  }

  /** Sets the cipher mode (BlockTransform.MODE_CBC or MODE_ECB). */
  public static void setBufferLength(SymmetricCipher cipher, int cipherMode) {
    cipher.cipherMode = cipherMode;
  }

  /** Sets the key without the weak-key checks of setKey. */
  public static void setStateBytes(SymmetricCipher cipher, byte[] key) {
    cipher.keySize = key.length * 8;
    cipher.key = key.clone();
  }
}
