package MiteRex;

/**
 * Base of the DES, triple-DES and AES ciphers: random keys and IVs of the current sizes, and the
 * DES weak and semi-weak key checks (parity bits aside).
 */
public abstract class KeyValidator extends SymmetricCipher {
  private static final long[] WEAK_KEYS = {
      0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL, 0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL };
  private static final long[] SEMI_WEAK_KEYS = {
      0x01FE01FE01FE01FEL, 0xFE01FE01FE01FE01L, 0x1FE01FE00EF10EF1L, 0xE01FE01FF10EF10EL,
      0x01E001E001F101F1L, 0xE001E001F101F101L, 0x1FFE1FFE0EFE0EFEL, 0xFE1FFE1FFE0EFE0EL,
      0x011F011F010E010EL, 0x1F011F010E010E01L, 0xE0FEE0FEF1FEF1FEL, 0xFEE0FEE0FEF1FEF1L };

  public KeyValidator() {
    this.blockSize = 64;
    this.blockSizeRanges = new KeySizes[] {new KeySizes(64, 64, 64)};
  }

  public void generateKey() throws DigestException {
    this.key = new byte[this.keySize / 8];
    new SecureRandomBytes().nextBytes(this.key);
  }

  public void generateIv() throws DigestException {
    this.iv = new byte[this.blockSize / 8];
    new SecureRandomBytes().nextBytes(this.iv);
  }

  private static boolean matches(byte[] key, int offset, long[] list) {
    if (key == null || key.length < offset + 8) {
      return false;
    }
    long k = 0;
    for (int i = 0; i < 8; i++) {
      k = (k << 8) | (key[offset + i] & 0xFE);
    }
    for (int i = 0; i < list.length; i++) {
      if (k == (list[i] & 0xFEFEFEFEFEFEFEFEL)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isWeakKey(byte[] key) {
    return matches(key, 0, WEAK_KEYS);
  }

  public static boolean isSemiWeakKey(byte[] key) {
    return matches(key, 0, SEMI_WEAK_KEYS);
  }

  /** Refuses a weak or semi-weak DES key in the 8 bytes at offset. */
  public static void validateKeyPart(byte[] key, int offset) throws DigestException {
    if (matches(key, offset, WEAK_KEYS) || matches(key, offset, SEMI_WEAK_KEYS)) {
      throw new DigestException("Specified key is a known weak key for DES and cannot be used.");
    }
  }
}
