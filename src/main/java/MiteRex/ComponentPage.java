/*
 * Sets up AES with a 256-bit default key and 128-bit blocks, then builds BlockTransform objects
 * that encrypt or decrypt, differing only in the final flag.
 */
package MiteRex;

/** AES (Rijndael with 128-bit blocks), javax.crypto. */
public class ComponentPage extends KeyValidator {
  public ComponentPage() {
    this.keySizeRanges = new KeySizes[] {new KeySizes(128, 256, 64)};
    this.keySize = 256;
    this.blockSize = 128;
    this.blockSizeRanges = new KeySizes[] {new KeySizes(128, 128, 128)};
  }

  /**
   * The inherited cipherMode and paddingMode are read when this is called, so set them first.
   */
  public BlockTransform makeEncryptor(byte[] key, byte[] iv) throws DigestException {
    return new BlockTransform("AES", key, iv, cipherMode, paddingMode, true);
  }

  public BlockTransform makeDecryptor(byte[] key, byte[] iv) throws DigestException {
    return new BlockTransform("AES", key, iv, cipherMode, paddingMode, false);
  }
}
