package EvnoTo;

/**
 * State of a block cipher run block by block: key, block size, the block buffer, the chaining
 * vector iv, the mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and the padding (1 none, 2 PKCS #7, 3 zeros).
 */
public abstract class BlockCipherBase {

  public byte[] key;
  public int keySize;
  public int blockSize;
  public int mode;
  public int padding;
  public byte[] buffer;
  public byte[] iv;

  public BlockCipherBase(byte[] key, int size, int ibsz, int mode, int padding) {
    this.key = key;
    this.keySize = size;
    this.blockSize = ibsz;
    this.mode = mode;
    this.padding = padding;
    this.buffer = new byte[ibsz];
    this.iv = new byte[ibsz];
  }

  public abstract void encryptCbc(byte[] input, int inputp, int length, byte[] output, int outputp) throws Exception;

  public abstract void decryptBlocks(byte[] input, int inputp, int length, byte[] output, int outputp) throws Exception;

  public abstract void decryptCbc(byte[] input, int inputp, int length, byte[] output, int outputp) throws Exception;

  public abstract void decryptCbcFeedback(byte[] input, int inputp, int length, byte[] output, int outputp) throws Exception;

  /** Runs the data through the cipher in its mode. */
  public void transform(byte[] input, int inputp, int length, byte[] output, int outputp) throws Exception {
    switch (mode) {
      case 1: encryptCbc(input, inputp, length, output, outputp); break;
      case 2: decryptBlocks(input, inputp, length, output, outputp); break;
      case 3: decryptCbc(input, inputp, length, output, outputp); break;
      case 4: decryptCbcFeedback(input, inputp, length, output, outputp); break;
      default: throw new Exception("Cipher mode " + mode + " is not supported.");
    }
  }
}
